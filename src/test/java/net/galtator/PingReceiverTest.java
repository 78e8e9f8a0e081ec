package net.galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.db.PingDetail;
import app.model.ProxyEntry;
import app.prefs.KVHelper;
import app.serverlist.ServerSelector;
import app.settings.sync.SettingsSyncClientTest;

import com.lantador.free.vpn.proxy.vpn365.data.db.AppDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PingReceiverTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        System.setProperty("vpn.backend.url", backend.url());
        KVHelper.INSTANCE = null;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("vpn.backend.url");
        KVHelper.INSTANCE = null;
    }

    @Test
    public void syncBroadcastPingsTheServersStoresAndNotifies() throws Exception {
        List<String> heard = new ArrayList<>();
        PingResultCollector.ResultListener listener = results -> {
            for (ProxyEntry entry : results) heard.add(entry.identifier);
        };
        PingResultCollector.listeners.add(listener);
        try {
            // the Application's sync broadcasts the new list; the registered PingReceiver pings it
            SettingsSyncClientTest.awaitAppSync();
            assertTrue(PingManager.executor.awaitTermination(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(heard.contains("127.0.0.1"));
            assertEquals("127.0.0.1", ServerSelector.getCachedPings().get(0).identifier);
            List<PingDetail> rows = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .pingDetailDao().findGrouped(0, 10);
            assertFalse(rows.isEmpty());
            assertEquals("127.0.0.1", rows.get(0).ip);
        } finally {
            PingResultCollector.listeners.remove(listener);
        }
    }
}
