/*
 * Pings a list of addresses and hands the results on to a PingResultCollector. Each PingCallable
 * pings one address through AppUtils.pingHost. If that throws, it falls back to timing a single
 * InetAddress.isReachable call. handlePingResult waits on each ping's future and records the
 * result. When it reaches the last address index it saves the collected entries and a timestamp to
 * preferences, writes per-address details to the database, and notifies listeners on the main
 * thread. The executor is static, so every manager shares it.
 */
package net.galtator;

import android.os.Handler;
import android.os.Looper;

import app.db.PingDetail;
import app.model.ProxyEntry;
import app.prefs.KVHelper;
import app.serverlist.AppUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class PingManager {

    public final PingConfig config = new PingConfig();

    /**
     * Shared by all managers; PingReceiver shuts down the previous executor before it creates a
     * new one.
     */
    public static ExecutorService executor;

    /**
     * Passed to pingHost as its attempt count; the fallback path always measures one isReachable
     * call.
     */
    public int attempts = 1;

    public List<InetAddress> addresses; // addresses to be pinged
    public List<String> hostNames; // host names to resolve

    /**
     * Once true, handlePingResult returns at once, skipping recording and also the final save and
     * notify.
     */
    public boolean stopped = false;

    /** Creates new instance. */
    public PingManager() {
        new Handler(Looper.getMainLooper());
    }

    public class PingCallable implements Callable{

        public final InetAddress address;

        public PingCallable(InetAddress ia) {
            address = ia;
        }

        @Override
        public Object call() {
            InetAddress ia = address;
            try {
                // Any exception from pingHost, not only an IOException, leads to the fallback,
                // whose result is marked with errorCode 1.
                return AppUtils.pingHost(ia, config, attempts);
            } catch (Exception e) {
                PingResult pr = new PingResult(ia);
                pr.errorCode = 1;

                // A null address skips measurement, so the result keeps RTTs of -1 and a timestamp
                // of 0.
                if (ia != null) {
                    try {
                        long nanoTime = System.nanoTime();

                        boolean success = ia.isReachable(null, config.ttl, config.timeout);

                        // Converts nanoseconds to milliseconds: 25,000,000 ns becomes 25.0 ms. The
                        // single reading fills min, avg and max alike.
                        float elapsed = (float)(System.nanoTime() - nanoTime) / 1000000f;

                        pr.minRtt = elapsed;
                        pr.avgRtt = elapsed;
                        pr.maxRtt = elapsed;
                        pr.timestamp = System.currentTimeMillis();

                        // A failed check still keeps the elapsed time as its RTT, which then
                        // roughly measures the timeout.
                        if (!success) {
                            pr.unreachable = 1;
                        }
                    } catch (IOException ioEx) {
                        ioEx.getMessage();
                        pr.unreachable = 1;
                    }
                }

                return pr;
            }

        }
    }


    /**
     * Blocks on the ping's future. With the single-thread executor each ping task is queued just
     * before its handler, so the ping has already finished when get is called. The cast below
     * assumes the observer is a PingResultCollector.
     */
    public void handlePingResult(Future future, List<PingResult> results, PingObserver observer, int index) {
        if (stopped) return;
        try {
            PingResult pr = (PingResult) future.get();
            results.add(pr);
            PingResultCollector collector = (PingResultCollector) observer;
            String hostAddress = pr.address.getHostAddress();
            // The RTT is truncated to an int: 37.8 ms becomes 37, and the unmeasured -1 stays -1.
            ProxyEntry entry = new ProxyEntry(hostAddress, (int) pr.minRtt);
            collector.results.add(entry);
        } catch (Exception ex) {
            // a failed ping adds no entry
        }

        // Finishing depends on the last index, not on a count of completed pings. This works only
        // because the single-thread executor runs handlers in the order they were submitted.
        if (index == addresses.size() - 1) {
            PingResultCollector collector = (PingResultCollector) observer;
            // Replaces any earlier saved list with the full set of entries from this run, then
            // records the save time under a second key.
            String json = new Gson().toJson(collector.results);
            ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("8F5F43D6", json).apply();
            ((KVHelper) KVHelper.getInstance()).preferences.edit().putLong("42A8269E", System.currentTimeMillis()).apply();

            if (!results.isEmpty()) {
                final ArrayList<PingDetail> details = new ArrayList<>();
                // The network type is read once and stamped on every detail row.
                int ntype = app.util.AppUtils.getNetworkTypeCode(collector.context);

                PingDetail pingDetail;
                for (final PingResult r : results) {
                    pingDetail = new PingDetail();
                    pingDetail.ip = r.address.getHostAddress();
                    pingDetail.avgTime = r.avgRtt;
                    pingDetail.maxTime = r.maxRtt;
                    pingDetail.minTime = r.minRtt;
                    pingDetail.mdev = r.jitter;
                    // The fallback flag errorCode is stored as packets, and the unreachable flag
                    // is stored as loss.
                    pingDetail.packets = r.errorCode;
                    pingDetail.loss = r.unreachable;
                    pingDetail.timestamp = r.timestamp;
                    pingDetail.networkType = ntype;
                    details.add(pingDetail);
                }

                collector.dao.insertAll(details);
            }

            // checkEnabled always returns true, so listeners are always called; posting to the
            // main looper runs them on the main thread.
            Callable callable = PingResultCollector::checkEnabled;
            new Handler(Looper.getMainLooper()).post(() -> collector.notifyIfSuccessful(callable));
        }
    }
}
