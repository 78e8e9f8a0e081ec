/*
 * Drives TrojanProtocol through MojoVpnService on a bare Application, with the store, the server
 * IPs and a catalog entry set by hand. It covers a profile with missing keys, the timing of a
 * failed connection test, and a service destroyed while running. The timing helpers come from
 * ConnectFlowTest, and ShadowVpnBuilder does the system's part of the tunnel.
 */
package com.fast.secure.free.trojan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fast.secure.free.facade.manager.ConnectFlowTest;
import com.fast.secure.free.facade.manager.ShadowVpnBuilder;
import com.lantador.free.vpn.proxy.vpn365.proxy.MojoVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.model.ServerInfo;
import app.model.AppSettings;
import app.prefs.KVHelper;
import app.vpn.sdk.core.base.exception.InvalidProfileException;
import net.proxy.sdk.core.service.ServerCatalog;
import net.proxy.sdk.core.service.VpnStateListener;
import tun2socks.Tun2socks;

/** TrojanProtocol run by the tunnel service alone, without the app's start and sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class)
public class TrojanProtocolTest {
    MojoVpnService service;
    final List<Integer> states = new ArrayList<>();

    @Before
    public void createService() {
        // Drops any store left by an earlier test, then opens one on the "kv" preferences so
        // KVHelper.getInstance works without the app's start.
        KVHelper.INSTANCE = null;
        KVHelper.init(RuntimeEnvironment.getApplication().getSharedPreferences("kv", Context.MODE_PRIVATE));
        // The server address that a sync would otherwise store.
        AppSettings.getInstance().serverIps = "127.0.0.1";
        Tun2socks.running = null;
        // create runs the service's onCreate; the tests call onStartCommand themselves.
        service = Robolectric.buildService(MojoVpnService.class).create().get();
        service.listeners.add(new VpnStateListener() {
            public void onStopRequested() {
            }

            public void onStateChanged(int state, String msg) {
                states.add(state);
            }
        });
    }

    @After
    public void dropStore() {
        KVHelper.INSTANCE = null;
    }

    @Test
    public void profileWithoutMtuAndUserIsRefusedNamingBoth() {
        // The profile has server, configStr, disallowedApps and disallowSelf, but no mtu or user.
        Bundle profile = new Bundle();
        profile.putSerializable("server", new ServerInfo().setIp("127.0.0.1"));
        profile.putString("configStr", "{}");
        profile.putStringArrayList("disallowedApps", new ArrayList<>());
        profile.putBoolean("disallowSelf", true);
        try {
            // If setProfile returns, the AssertionError is not an Exception, so it escapes the
            // catch and fails the test.
            new TrojanProtocol(service, service, "t").setProfile(profile);
            throw new AssertionError("accepted");
        } catch (Exception e) {
            assertTrue(e instanceof InvalidProfileException);
            assertTrue(e.getMessage(), e.getMessage().startsWith("The keys in this profile map must contain ["));
            // The message names every missing key and none of the keys that are present.
            assertTrue(e.getMessage(), e.getMessage().contains("mtu") && e.getMessage().contains("user"));
            assertFalse(e.getMessage(), e.getMessage().contains("server"));
        }
    }

    @Test
    public void failedConnectionTestIsReportedNoSoonerThanTenSeconds() throws Exception {
        // The catalog entry for the protocol that the intent's action names below.
        ServerCatalog.instance.configs.put("t", "{}");
        service.onStartCommand(new Intent("t"), 0, 1);
        // the test request goes out 1 s after the start, to a SOCKS5 port nobody listens on
        ConnectFlowTest.runFailingConnectionTest(service);

        // One millisecond short of 10 s, only the connecting state has been reported.
        idle(Duration.ofMillis(9999));
        assertEquals(Arrays.asList(0), states);
        idle(Duration.ofMillis(1));
        // At exactly 10 s the failure arrives as states 2 then 3 and is counted once.
        assertEquals(Arrays.asList(0, 2, 3), states);
        assertEquals(1, service.failCount);
    }

    @Test
    public void serviceDestroyedWithoutAStopEndsTheTunnel() throws Exception {
        ServerCatalog.instance.configs.put("t", "{}");
        service.onStartCommand(new Intent("t"), 0, 1);
        ConnectFlowTest.awaitTunnel();

        // No stop request comes first; onDestroy alone must end the tunnel.
        service.onDestroy();
        // The check runs right after onDestroy with no wait, so the tunnel and the core have
        // stopped before it returns.
        assertNull(Tun2socks.running);
        assertNull(JNIHelper.runningConfig);
    }

    static void idle(Duration duration) {
        // Advances the paused main looper by the duration and runs the tasks due by then, like
        // ConnectFlowTest.idle.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
