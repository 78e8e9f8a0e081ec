/*
 * Runs the test backend on loopback and points the app at it through the vpn.backend.url system
 * property, restoring the earlier value afterwards. start and stop must be called as a pair, and
 * both reset KVHelper.INSTANCE so no test inherits a store.
 */
package app.settings.sync;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.prefs.KVHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;

/**
 * The backend replacement on loopback for one test class, with the app pointed at it. Call start
 * and stop from @BeforeClass/@AfterClass (they run inside Robolectric's sandbox).
 */
public final class LocalBackend {

    public static BackendServer server;
    /**
     * The property's value before start, or null when it was unset; stop uses it to restore or
     * clear the property.
     */
    static String previousUrl;

    public static void start() throws IOException {
        server = BackendServer.start();
        previousUrl = System.setProperty("vpn.backend.url", server.url());
        // the next Application starts from an empty store
        KVHelper.INSTANCE = null;
    }

    public static void stop() {
        server.stop();
        if (previousUrl == null) {
            System.clearProperty("vpn.backend.url");
        } else {
            System.setProperty("vpn.backend.url", previousUrl);
        }
        KVHelper.INSTANCE = null;
    }

    /** Waits for the sync the Application started (AppUtils.startSettingsSync) and delivers its broadcast. */
    public static void awaitAppSync() throws Exception {
        // Queues an empty task behind the sync and waits up to 30 s for it, throwing
        // TimeoutException after that; this only covers the sync if EXECUTOR runs its tasks in
        // order.
        SettingsSyncClient.EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // Runs what the sync posted to the paused main looper, such as its broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
