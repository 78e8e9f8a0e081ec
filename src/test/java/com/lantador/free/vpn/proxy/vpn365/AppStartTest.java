/*
 * Checks a full cold start. With LocalBackend running for the whole class, the Application's first
 * sync must store a token and register the device id. After that, AppHost.launch must reach a
 * bound, idle main screen that still shows the first-launch guide.
 */
package com.lantador.free.vpn.proxy.vpn365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lantador.free.vpn.proxy.vpn365.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.LocaleStore;
import app.prefs.store.AppPrefs;
import app.settings.sync.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
    }

    @Test
    public void launcherStartSyncsAndReachesTheIdleMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MojoApplication);
        assertEquals("Default", LocaleStore.getInstance().languages.get(0).name);
        // the first sync registers with the device id the Application stored before it
        for (int i = 0; i < 100 && TextUtils.isEmpty(AppPrefs.getToken()); i++) {
            Thread.sleep(50);
        }
        assertFalse(TextUtils.isEmpty(AppPrefs.getToken()));
        assertTrue(LocalBackend.server.devices.containsKey(AppPrefs.getDeviceId()));

        // Binding first makes MainActivity's bindService connect during launch, so
        // proxyManager.tunnelService is set by the time it is checked.
        AppHost.bindVpnService();
        MainActivity main = AppHost.launch().get();
        // Drains callbacks posted while MainActivity started, such as the service connection,
        // before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(main.proxyManager.tunnelService);
        assertEquals("Not connected", ((TextView) main.findViewById(R.id.text_status)).getText().toString());
        assertEquals("Auto Select", main.locationText.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_connect).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.chronometer).getVisibility());
        // first launch: the guide points at the connect button
        assertEquals(View.VISIBLE, main.findViewById(R.id.triangle_top_left).getVisibility());
    }
}
