/*
 * Drives MainActivity through its connection states. The VPN service is bound by AppHost, and
 * VpnService.prepare answers with a fixed consent intent. Tests either tap the views or call
 * onConnecting, onConnected and onStateChange directly, then advance the main looper's clock so
 * animations, delayed posts and the chronometer run. SessionState, ConnectionState and the
 * KVHelper store are shared across tests in the sandbox, so setUp and tearDown reset the parts
 * these tests change.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.lantador.free.vpn.proxy.vpn365.AppHost;
import com.lantador.free.vpn.proxy.vpn365.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import app.prefs.KVHelper;
import app.service.ConnectionState;
import app.session.SessionState;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A marker intent. Because setPrepareResult makes prepare return this very object, assertSame
     * proves the activity started exactly what prepare gave it.
     */
    final Intent consent = new Intent("test.VPN_CONSENT");

    @BeforeClass
    public static void visibleWindows() {
        // a Chronometer runs only in a visible window
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @AfterClass
    public static void defaultWindows() {
        // Cleared so later test classes get Robolectric's default window visibility.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Before
    public void setUp() {
        // the app's singletons outlive a test in Robolectric's shared sandbox
        ConnectionState.instance = null;
        // A non-null prepare result means consent is still needed, so connecting has to go through
        // startActivityForResult.
        ShadowVpnService.setPrepareResult(consent);
        AppHost.bindVpnService();
    }

    @After
    public void tearDown() {
        ((KVHelper) KVHelper.getInstance()).removeKeys("3EF45B45");
        // Status -1 is restored as the idle value. The assertions below see 0 while connecting, 1
        // when connected and 3 after a failure.
        SessionState.getInstance().status = -1;
        SessionState.getInstance().startTime = 0;
    }

    MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Duration.ZERO runs only tasks that are already due; delayed posts wait for a later idle
        // with a longer duration.
        idle(Duration.ZERO);
        return activity;
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void tapOnConnectShowsConnectingAndAsksForVpnConsent() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_connect).performClick();
        idle(Duration.ZERO);

        // getNextStartedActivityForResult removes the entry it returns, so each started request
        // can be read only once.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertSame(consent, asked.intent);
        assertEquals("Connecting…", status(activity));
        assertEquals(0, SessionState.getInstance().status);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // the first connect ends the first-launch guide
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.triangle_top_left).getVisibility());
        assertNotNull(AppUtils.getVpnPrefs(activity).getString("first_time_to_launch", null));

        // the user refuses: back to idle
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // receiveResult delivers onActivityResult for the request recorded for this intent.
        // RESULT_CANCELED takes the refusal path, which returns the screen to idle.
        idle(Duration.ZERO);
        assertEquals("Not connected", status(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_connect).getVisibility());
    }

    @Test
    public void connectWhenStartAppConnectsWithoutATap() {
        // A stored first_time_to_launch marks the guide as already done. That leaves the
        // auto-connect flag as the only difference from a first launch.
        AppUtils.getVpnPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("connect_when_start_app", true).putString("first_time_to_launch", "1").commit();
        MainActivity activity = open();
        // The automatic connect happens later than the ZERO idle in open() reaches, and 600 ms of
        // looper time covers it.
        idle(Duration.ofMillis(600));

        assertSame(consent, shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.triangle_top_left).getVisibility());
    }

    @Test
    public void locationPickShowsTheNewLocation() {
        MainActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.main_menu_locations);
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), list.intent.getComponent().getClassName());

        // what LocationAdapter stores for a pick before it finishes with RESULT_OK
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("3EF45B45", "Germany - Frankfurt").commit();
        // An empty result Intent is enough, because the new location is read from the stored
        // preference, not from extras.
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, new Intent());
        idle(Duration.ZERO);
        assertEquals("Germany - Frankfurt", activity.locationText.getText().toString());
    }

    @Test
    public void connectingThenConnectedWithTimerThenFailedBackToIdle() {
        MainActivity activity = open();
        // Calling the callbacks directly skips the service, so only the screen's reaction to each
        // state is checked.
        activity.onConnecting();
        assertEquals("Connecting…", status(activity));
        assertTrue(activity.controller.progressAnimator.animatorSet.isStarted());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_connect).getVisibility());

        // the VPN is up: the progress run finishes (500 ms) and the connected state shows
        activity.onConnected();
        assertEquals(1, SessionState.getInstance().status);
        // 600 ms runs past the 500 ms progress animation, so the bar has reached its end value of
        // 10000 and the connected views show.
        idle(Duration.ofMillis(600));
        assertEquals(10000, activity.controller.progressBar.getProgress());
        assertEquals("Connected", status(activity));
        Chronometer timer = activity.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_connect).getVisibility());
        // 3725 s is 1 h 2 min 5 s, hence "01:02:05". The Chronometer ticks on the looper clock
        // that idleFor advances, and it ticks only because windows are marked visible.
        idle(Duration.ofSeconds(3725));
        assertEquals("01:02:05", timer.getText().toString());

        // the connection fails after the retry
        activity.onStateChange(3);
        idle(Duration.ZERO);
        assertEquals("Unable to connect. Please try again.", status(activity));
        assertEquals("Unable to connect. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // The connecting animation must actually be stopped, not just hidden with the progress
        // bar.
        assertFalse(activity.controller.progressAnimator.animatorSet.isStarted());
        assertEquals(3, SessionState.getInstance().status);
    }
}
