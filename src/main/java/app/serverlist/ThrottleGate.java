package app.serverlist;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Time-gated throttle keyed by name.
 *
 * <p>Each key is tracked independently against
 * {@link SystemClock#elapsedRealtime()}; periods under one second are raised
 * to one second.
 */
public final class ThrottleGate {

    /**
     * Plain HashMap with no locking. Callers on several threads need outside synchronization.
     */
    public static final Map<String, Long> lastCallTimes = new HashMap<>();

    /**
     * @param methodName throttle key
     * @param periodMs   minimum time between allowed calls for this key
     * @return {@code true} if a new call should be blocked,
     *         {@code false} if it should be allowed
     */
    public static boolean isThrottled(String methodName, long periodMs) {
        if (periodMs < 1000L) periodMs = 1000L;
        long now = SystemClock.elapsedRealtime();
        Long previous = lastCallTimes.get(methodName);
        // A blocked call does not refresh the time, so the window runs from the last allowed call.
        // Example: period 500 becomes 1000. Calls at 0, 600 and 1100 ms are allowed, blocked,
        // allowed.
        boolean blocked = previous != null && (now - previous) < periodMs;
        if (!blocked) {
            lastCallTimes.put(methodName, now);
        }
        return blocked;
    }
}
