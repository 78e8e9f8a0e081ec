/*
 * Drives a connect from the main screen's button to a running tunnel and back, checking the states
 * the service reports, the status text and the configuration handed to the trojan core and
 * tun2socks. Each test first waits for the launch sync, clears the JNIHelper and Tun2socks
 * markers, binds the service with a listener that records every state, then builds MainActivity.
 * Afterwards the app's singletons are reset. Work runs both on background threads in real time and
 * on Robolectric's paused main looper, so the helpers alternate short sleeps with idling the
 * looper. The static helpers are shared with TrojanProtocolTest.
 */
package com.fast.secure.free.facade.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.fast.secure.free.facade.util.AutoDisconnectManager;
import com.fast.secure.free.trojan.JNIHelper;
import com.fast.secure.free.trojan.TrojanProtocol;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lantador.free.vpn.proxy.vpn365.AppHost;
import com.lantador.free.vpn.proxy.vpn365.R;
import com.lantador.free.vpn.proxy.vpn365.activity.MainActivity;
import com.lantador.free.vpn.proxy.vpn365.proxy.MojoVpnService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.AdRegistry;
import app.ads.AssetConfigSource;
import app.prefs.KVHelper;
import app.serverlist.filter.ValidatorRegistry;
import app.service.ConnectionState;
import app.settings.sync.LocalBackend;
import net.proxy.sdk.core.service.ServerCatalog;
import net.proxy.sdk.core.service.TunnelService;
import net.proxy.sdk.core.service.VpnStateListener;
import tun2socks.Tun2socks;

/**
 * The main screen's button through ProxyManagerImpl, MojoVpnService and TrojanProtocol, with the
 * backend stand-in behind the app's first sync. ShadowVpnBuilder does the system's part of the tun.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class ConnectFlowTest {
    MojoVpnService service;
    MainActivity main;
    /**
     * Every state the service reports, in order; tests compare it as a whole list.
     */
    final List<Integer> states = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
    }

    @Before
    public void openMainScreen() throws Exception {
        // The launch sync fills in the server list and the protocol catalog that a connect needs.
        LocalBackend.awaitAppSync();
        // Both markers are set while the core and the tunnel run and cleared when they stop, so
        // each test starts with them null.
        JNIHelper.runningConfig = null;
        Tun2socks.running = null;
        service = AppHost.bindVpnService();
        service.listeners.add(new VpnStateListener() {
            public void onStopRequested() {
            }

            public void onStateChanged(int state, String msg) {
                states.add(state);
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers whatever the activity posted while starting.
        idle(Duration.ZERO);
    }

    @After
    public void resetSingletons() {
        // the app's singletons outlive a test in Robolectric's shared sandbox
        ConnectionState.instance = null;
        ValidatorRegistry.getInstance().providers.clear();
        ValidatorRegistry.getInstance().validators.clear();
        // Cancels a pending auto-disconnect so it cannot fire during a later test.
        AutoDisconnectManager.cancel();
        KVHelper.INSTANCE = null;
    }

    static void idle(Duration duration) {
        // Advances the paused main looper's clock by the duration and runs the tasks due by then;
        // ZERO runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The button, then the user's yes in the system's VPN consent screen. */
    void consent() {
        main.findViewById(R.id.btn_connect).performClick();
        idle(Duration.ZERO);
        // The activity the button started for a result; answering RESULT_OK hands the consent back
        // to MainActivity.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        idle(Duration.ZERO);
    }

    /** Consent, then the wait (real time) until the service starts. */
    void tapConnectAndConsent() throws InterruptedException {
        consent();
        awaitStart();
    }

    void awaitStart() throws InterruptedException {
        // Polls for up to 300 × 10 ms, idling the looper each time so the start's posted steps can
        // run. It does not assert, so callers check the outcome themselves.
        for (int i = 0; i < 300 && service.protocol == null; i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
    }

    TrojanProtocol protocol() {
        return (TrojanProtocol) service.protocol;
    }

    /** Waits (real time) for the tunnel start, which runs on the protocol's own thread. */
    public static void awaitTunnel() throws InterruptedException {
        // Waits up to 2 s of real time, then fails if the tunnel has not started.
        for (int i = 0; i < 200 && Tun2socks.running == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(Tun2socks.running);
    }

    /**
     * The connection test goes out 1 s after the tunnel start, to the local SOCKS5 port; the core
     * stand-in listens on none, so it fails. Returns once its failure has come back.
     */
    public static void runFailingConnectionTest(TunnelService service) throws InterruptedException {
        awaitTunnel();
        TrojanProtocol protocol = (TrojanProtocol) service.protocol;
        // testTimeMillis stays 0 until the test has gone out, and each pass advances looper time
        // by 10 ms so the test's 1 s delay can elapse.
        for (int i = 0; i < 300 && protocol.testTimeMillis == 0; i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        // The failure report is expected to be scheduled 10 s after the test time.
        long due = protocol.testTimeMillis + 10000;
        // Waits until the looper holds a task scheduled at or after due, without running it;
        // callers then idle past it to deliver the report. After 500 passes it returns either way.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < due; i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
    }

    String status() {
        return ((TextView) main.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void laterConnectPreloadsTheConnectedAdBeforeStarting() throws Exception {
        // no ad loaded by an earlier test: the ads as the app's start sets them up
        AdRegistry.instance = null;
        // A fresh registry that reads its configuration from the app's assets, as at launch.
        AdRegistry.getInstance().configSource = new AssetConfigSource();
        // a launch after the app's first connect
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putBoolean("CAAC4A75", false).commit();
        // The activity is rebuilt so that it reads the preference just written.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // fill makes ad loads succeed; finally resets it so later tests see no filled ads.
        InterstitialAd.fill = true;
        try {
            consent();
            // The start waits for the ad, so the consent alone has not yet started a protocol.
            assertNull(service.protocol);
            assertNotNull(app.serverlist.AppUtils.getLoadedAd(main, "connected"));
            awaitStart();
        } finally {
            InterstitialAd.fill = false;
        }
        awaitTunnel();
        // The ad step added no state of its own.
        assertEquals(Arrays.asList(0), states);
    }

    @Test
    public void connectButtonStartsTrojanInStateConnecting() throws Exception {
        // an app left out of the VPN, since uninstalled, is skipped
        app.serverlist.AppUtils.addToStoredSet("com.example.removed");
        // The connect must succeed even though ShadowVpnBuilder.verifyApp throws for that
        // uninstalled package.
        tapConnectAndConsent();
        awaitTunnel();

        assertEquals(Arrays.asList(0), states);
        assertEquals(0, service.getState());
        assertEquals("Connecting…", status());
        // the protocol of the synced catalog, recorded as the stop-broadcast token
        assertEquals("1", ((KVHelper) KVHelper.getInstance()).preferences.getString("CBBBFFE3", ""));
        assertEquals("1", protocol().mProtocolAction);
        // trojan core and tun2socks share the local SOCKS5 port; the core dials the synced server
        String config = JNIHelper.runningConfig;
        // The core's local port and tun2socks's SOCKS5 server must name the same port.
        assertTrue(config, config.contains("\"local_port\":" + protocol().tun2socksPort));
        assertTrue(config, config.contains("\"remote_addr\":\"127.0.0.1\""));
        assertTrue(config, config.contains("\"password\":[\"local-password\"]"));
        assertEquals("127.0.0.1:" + protocol().tun2socksPort, Tun2socks.running.socks5Server);
        // The descriptor number comes from ShadowVpnBuilder's establish.
        assertEquals(ShadowVpnBuilder.TUN_FD, Tun2socks.running.tunFd);
        assertEquals(1500, Tun2socks.running.mtu);
        // The service has moved to the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void disconnectFromTheDialogStopsTrojanAndShowsIdle() throws Exception {
        tapConnectAndConsent();
        awaitTunnel();
        // the test request needs the internet; the test answers it in its place
        protocol().onResult(TrojanProtocol.CONNECTION_TEST_URL, true, 120, "");
        // Runs the reaction to the successful result, which reports the connected state.
        idle(Duration.ofMillis(1000));
        assertEquals(1, service.getState());
        assertEquals("Connected", status());
        // A connected session has an auto-disconnect scheduled.
        assertNotNull(AutoDisconnectManager.pending);

        // While connected, the button opens a dialog instead of connecting.
        main.findViewById(R.id.btn_connect).performClick();
        idle(Duration.ZERO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.disconnect_button).performClick();
        idle(Duration.ZERO);

        assertFalse(dialog.isShowing());
        // From connected, a user disconnect passes through states 2 and 3 before returning to
        // idle.
        assertEquals(Arrays.asList(0, 1, 2, 3), states);
        assertEquals("Not connected", status());
        assertNull(AutoDisconnectManager.pending);
        // A disconnect by the user is not counted as a failure.
        assertEquals(0, service.failCount);
        // The tunnel stops on the protocol's own thread, so this waits up to 2 s of real time for
        // its marker to clear.
        for (int i = 0; i < 200 && Tun2socks.running != null; i++) {
            Thread.sleep(10);
        }
        assertNull(Tun2socks.running);
        assertNull(JNIHelper.runningConfig);
    }

    @Test
    public void failedConnectionIsRetriedWithTheOtherProtocolThenReportedFailed() throws Exception {
        // Two catalog entries, so that the stored list "a,b" names protocols that exist.
        ServerCatalog.instance.configs.put("a", "{}");
        ServerCatalog.instance.configs.put("b", "{}");
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("7C2E51B4", "a,b").commit();
        tapConnectAndConsent();
        assertEquals("a", protocol().mProtocolAction);

        runFailingConnectionTest(service);
        // Delivers the failure report scheduled 10 s after the test.
        idle(Duration.ofMillis(10000));
        // within 10 minutes of starting "a", the retry takes "b"
        assertEquals(Arrays.asList(0, 2, 3, 0), states);
        assertEquals("b", protocol().mProtocolAction);
        assertEquals("Connecting…", status());

        runFailingConnectionTest(service);
        idle(Duration.ofMillis(10000));
        assertEquals(Arrays.asList(0, 2, 3, 0, 2, 3), states);
        // The service and ConnectionState each count both failures, and no connect succeeded.
        assertEquals(2, service.failCount);
        assertEquals(2, ConnectionState.getInstance().failCount.get());
        assertEquals(0, ConnectionState.getInstance().connectCount.get());
        // With both protocols failed there is no further retry, and the same message goes to the
        // status text and to a toast.
        assertEquals("Unable to connect. Please try again.", status());
        assertEquals("Unable to connect. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void protocolStartedMoreThanTenMinutesAgoIsTakenAgain() throws Exception {
        ServerCatalog.instance.configs.put("a", "{}");
        ServerCatalog.instance.configs.put("b", "{}");
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("7C2E51B4", "a,b")
                .putString("CBBBFFE3", "a")
                .putLong("8BD41339", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11)).commit();
        tapConnectAndConsent();

        // The last start of "a" is 11 minutes old, beyond the 10-minute window, so "a" is chosen
        // again instead of "b".
        assertEquals("a", protocol().mProtocolAction);
        assertEquals(Arrays.asList(0), states);
    }

    @Test
    public void refusingValidatorStopsTheConnect() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the validator refuses the connect.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        main.findViewById(R.id.btn_connect).performClick();
        idle(Duration.ZERO);

        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        // The connect is refused before the consent screen: no activity was started and the
        // service reported nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(states.isEmpty());
        assertNull(service.protocol);
        assertEquals("Not connected", status());
    }
}
