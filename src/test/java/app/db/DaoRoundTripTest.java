/*
 * Round-trip tests for three Room DAOs of AppDatabase: rows are inserted, queried by time, updated
 * and deleted, and the results checked field by field. Each test gets a newly built database
 * because the singleton is cleared before and after. All DAO calls go through one single-thread
 * worker, blocking the test until each finishes. The chosen times pin the boundaries: a since
 * query includes its bound and a before delete excludes it.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lantador.free.vpn.proxy.vpn365.data.db.AppDatabase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Room refuses queries on the main thread, so every call runs on a worker as in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoRoundTripTest {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AppDatabase db;

    @Before
    public void open() {
        // Clearing the singleton makes getInstance build a database for this test's application
        // rather than return one from an earlier test.
        AppDatabase.instance = null;
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
        // The singleton is cleared after closing so no later test is handed a closed instance.
        AppDatabase.instance = null;
        worker.shutdown();
    }

    private <T> T run(Callable<T> call) throws Exception {
        // Blocks until the worker finishes; an exception thrown inside comes back wrapped in
        // ExecutionException.
        return worker.submit(call).get();
    }

    @Test
    public void connDetailRoundTrip() throws Exception {
        ConnDetailDao dao = db.connDetailDao();
        ConnDetail old = new ConnDetail();
        old.ip = "10.0.0.1";
        old.time = 100;
        ConnDetail recent = new ConnDetail();
        recent.ip = "10.0.0.2";
        recent.port = 443;
        recent.time = 200;
        run(() -> dao.insert(old));
        long recentId = run(() -> dao.insert(recent));
        // Both rows match because since 100 includes the row stamped exactly 100.
        assertEquals(2, run(() -> dao.findSince(100)).size());
        List<ConnDetail> left = run(() -> {
            dao.updateCode(recentId, 7);
            // deleteBefore(200) removes the row at 100 but keeps the one at exactly 200, whose
            // port and updated code are then read back.
            dao.deleteBefore(200);
            return dao.findSince(0);
        });
        assertEquals(1, left.size());
        assertEquals("10.0.0.2", left.get(0).ip);
        assertEquals(443, left.get(0).port);
        assertEquals(7, left.get(0).code);
    }

    @Test
    public void connFailedRoundTrip() throws Exception {
        ConnFailedDao dao = db.connFailedDao();
        ConnFailed first = new ConnFailed();
        first.time = 100;
        first.errorCode = 5;
        ConnFailed second = new ConnFailed();
        second.time = 300;
        List<ConnFailed> found = run(() -> {
            dao.insertAll(Arrays.asList(first, second));
            return dao.findSince(100);
        });
        assertEquals(5, found.get(0).errorCode);
        // delete returns the number of rows removed, here the single row at time 100.
        assertEquals(1, (int) run(() -> dao.delete(found.subList(0, 1))));
        assertEquals(0, run(() -> {
            // Both rows, at 100 and 300, fall before 301, so nothing is left.
            dao.deleteBefore(301);
            return dao.findSince(0);
        }).size());
    }

    @Test
    public void pingDetailFindGroupedGivesOneRowPerIp() throws Exception {
        PingDetailDao dao = db.pingDetailDao();
        long[] times = {50, 100, 150, 150};
        String[] ips = {"10.0.0.3", "10.0.0.1", "10.0.0.1", "10.0.0.2"};
        PingDetail[] rows = new PingDetail[4];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new PingDetail();
            rows[i].ip = ips[i];
            rows[i].timestamp = times[i];
        }
        assertEquals(2, run(() -> {
            dao.insertAll(Arrays.asList(rows));
            return dao.findGrouped(100, 10);
        }).size());
        // The second argument caps the row count, so a limit of 1 leaves one of the two groups.
        assertEquals(1, run(() -> dao.findGrouped(100, 1)).size());
    }
}
