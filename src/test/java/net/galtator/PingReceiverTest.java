/*
 * Tests the ping pipeline from start to finish and one step of it alone. The first test waits for
 * the app's own sync, whose broadcast makes PingReceiver ping the new list; it then waits for
 * PingManager's executor to finish and checks a registered listener, ServerSelector's cached pings
 * and the Room table. The second test builds a finished PingResult by hand and passes it through
 * PingManager.handlePingResult to check that the three round-trip times reach the stored row.
 * Database reads run on a separate executor, because Room refuses queries on the main thread.
 */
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

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PingReceiverTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The first test's sync runs against this backend; it is started once for the whole class.
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
    }

    @Test
    public void syncBroadcastPingsTheServersStoresAndNotifies() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener records the identifier of every result it is given.
        PingResultCollector.ResultListener listener = results -> {
            for (ProxyEntry entry : results) heard.add(entry.identifier);
        };
        // The listener list is static, so the finally block removes the listener again; otherwise
        // it would stay for later tests.
        PingResultCollector.listeners.add(listener);
        try {
            // the Application's sync broadcasts the new list; the registered PingReceiver pings it
            LocalBackend.awaitAppSync();
            // Only true once the ping executor has terminated, so every ping is finished; the wait
            // is capped at 30 seconds.
            assertTrue(PingManager.executor.awaitTermination(30, TimeUnit.SECONDS));
            // Runs anything that was posted to the main looper before the results are checked.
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

    @Test
    public void pingTimesAreStoredAsMinimumAverageAndMaximum() throws Exception {
        // A different loopback address from the sync test's, and the row is picked by ip below, so
        // other rows in the table do not affect this check.
        PingResult result = new PingResult(InetAddress.getByName("127.0.0.2"));
        result.minRtt = 1;
        result.avgRtt = 2;
        result.maxRtt = 3;
        PingManager manager = new PingManager();
        // The manager is given only the address of the one result it handles.
        manager.addresses = Collections.singletonList(result.address);
        FutureTask<PingResult> ping = new FutureTask<>(() -> result);
        // Running the task here completes it, so handlePingResult can take its result without
        // waiting.
        ping.run();
        PingResultCollector collector = new PingResultCollector(RuntimeEnvironment.getApplication());
        // on the ping executor's own thread, as the app runs it; Room refuses the main thread
        List<PingDetail> rows = Executors.newSingleThreadExecutor().submit(() -> {
            manager.handlePingResult(ping, new ArrayList<>(), collector, 0);
            return collector.dao.findGrouped(0, 10);
        }).get();

        PingDetail row = rows.stream().filter(r -> "127.0.0.2".equals(r.ip)).findFirst().get();
        // A delta of 0 demands the exact values, which shows min, avg and max land in their own
        // columns without being swapped.
        assertEquals(1, row.minTime, 0);
        assertEquals(2, row.avgTime, 0);
        assertEquals(3, row.maxTime, 0);
    }
}
