/*
 * Runs the whole app start under Robolectric as a walkthrough rather than a check. It waits for
 * the first sync, binds the VPN service, launches through AppHost and prints what the main screen
 * and its toolbar menu show. Nothing is asserted, so the run fails only if start-up throws. The
 * screenshot is the one step allowed to fail quietly; its error is printed instead.
 */
package com.lantador.free.vpn.proxy.vpn365;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantador.free.vpn.proxy.vpn365.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.prefs.store.AppPrefs;
import app.serverlist.ServerSelector;
import app.settings.sync.LocalBackend;

/**
 * Starts the app as a phone would, in Robolectric: the backend stand-in first (the app is pointed
 * at it through vpn.backend.url), then the launcher's SplashActivity through MojoApplication,
 * 7.2 s of splash on Robolectric's clock, and the main screen it opens. Prints what the main
 * screen shows and writes target/main-screen.png. An example, not a test:
 *
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    // Runs before Robolectric creates the Application, whose first sync reads the property.
    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @Test
    public void run() throws Exception {
        System.out.println("Backend stand-in: " + LocalBackend.server.url());
        // The first sync runs off the main thread; give it a moment to store the servers.
        for (int i = 0; i < 100 && TextUtils.isEmpty(AppPrefs.getToken()); i++) {
            Thread.sleep(50);
        }
        System.out.println("First sync: " + (TextUtils.isEmpty(AppPrefs.getToken()) ? "no token" : "token stored")
                + ", " + ServerSelector.getAllServers().size() + " servers");

        AppHost.bindVpnService();
        MainActivity main = AppHost.launch().get();
        // Drains work posted while MainActivity started, such as the service connection, before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Main screen:");
        System.out.println("  status:   " + ((TextView) main.findViewById(R.id.text_status)).getText());
        System.out.println("  location: " + main.locationText.getText());
        System.out.println("  connect button: " + (main.findViewById(R.id.btn_connect).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("  VPN service bound: " + (main.proxyManager.tunnelService != null));
        // Reads the items inflated into the Toolbar view itself, not the activity's options menu.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // The separator goes before every item except the first, so three items print as "A,
            // B, C".
            items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("  menu: " + items);

        File png = new File(System.getProperty("user.dir"), "target/main-screen.png");
        try {
            View root = main.getWindow().getDecorView();
            // The decor view was laid out by setup at the fixed 360×640 dp xhdpi size, so it has a
            // real width and height. A zero size would make createBitmap throw, and that throw
            // would land in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Creates target/ if it is missing. The boolean result is ignored because the
            // FileOutputStream below fails anyway when the directory cannot be made.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } catch (Throwable e) {
            System.out.println("No screenshot (Robolectric's native graphics did not run here): " + e);
        }
        // The class has no @AfterClass, so LocalBackend is stopped here at the end of the test
        // body.
        LocalBackend.stop();
    }
}
