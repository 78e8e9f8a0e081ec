package net.galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.db.PingDetail;
import app.model.ProxyEntry;
import app.serverlist.ServerSelector;
import app.settings.sync.LocalBackend;

import com.lantador.free.vpn.proxy.vpn365.data.db.AppDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PingReceiverTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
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
            LocalBackend.awaitAppSync();
            assertTrue(PingManager.executor.awaitTermination(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(heard.contains("127.0.0.1"));
            assertEquals("127.0.0.1", ServerSelector.getCachedPings().get(0).identifier);
            // Room refuses queries on the main thread
            List<PingDetail> rows = Executors.newSingleThreadExecutor().submit(() -> AppDatabase
                    .getInstance(RuntimeEnvironment.getApplication()).pingDetailDao().findGrouped(0, 10)).get();
            assertFalse(rows.isEmpty());
            assertEquals("127.0.0.1", rows.get(0).ip);
        } finally {
            PingResultCollector.listeners.remove(listener);
        }
    }
}
