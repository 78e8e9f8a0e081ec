/*
 * Keeps one mutable SessionState per ad unit id. Each state is created on first lookup, shared by
 * every wrapper with that id, and kept when a wrapper is replaced.
 */
package app.ads;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AdSessionStore {
    public static volatile AdSessionStore instance;
    public final Map<String, SessionState> states = new HashMap<>();

    public static AdSessionStore getInstance() {
        if (instance == null) {
            synchronized (AdRegistry.class) {
                if (instance == null) {
                    instance = new AdSessionStore();
                }
            }
        }
        return instance;
    }

    @NonNull
    public SessionState getState(@NonNull AdInstance ad) {
        String adUnitId = ((InterstitialAdWrapper) ad).adUnitId;
        SessionState state = states.get(adUnitId);
        // Never returns null; a first lookup stores a new state with zero times and a null session
        // id.
        if (state == null) {
            state = new SessionState();
            states.put(adUnitId, state);
        }
        return state;
    }

    /**
     * Times are wall-clock milliseconds. sessionId is set when an ad loads and cleared on
     * dismissal, click or a failed load.
     */
    public static class SessionState {
        public long showTimeMillis;
        public long clickTimeMillis;
        public String sessionId;

        @NonNull
        @Override
        public String toString() {
            return "InState{" +
                    "mClickTimeTs=" + clickTimeMillis +
                    ", mShowTimeTs=" + showTimeMillis +
                    ", mInSession='" + sessionId + '\'' +
                    '}';
        }
    }
}
