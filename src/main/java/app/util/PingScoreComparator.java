/*
 * Orders ServerInfo objects by a score built from ping time and load, with lower scores first.
 * elapsedSeconds is read from AppPrefs once, when the comparator is built, and feeds computeScore
 * for every comparison.
 */
package app.util;

import app.core.model.ServerInfo;
import app.prefs.store.AppPrefs;

import java.util.Comparator;

public class PingScoreComparator implements Comparator {

    public long elapsedSeconds;


    public PingScoreComparator() {
        elapsedSeconds = AppPrefs.getElapsedSeconds();
    }


    @Override
    public int compare(Object o1, Object o2) {
        ServerInfo server1 = (ServerInfo) o1;
        ServerInfo server2 = (ServerInfo) o2;

        // A ping of zero or less counts as 1000, so unmeasured servers rank behind measured ones
        // under 1000.
        int ping1 = server1.getPingTime() > 0 ? server1.getPingTime() : 1000;

        int ping2 = server2.getPingTime() > 0 ? server2.getPingTime() : 1000;
        float score1 = computeScore(ping1, server1.getCount(), elapsedSeconds);
        float score2 = computeScore(ping2, server2.getCount(), elapsedSeconds);

        if (score1 < 0 && score2 < 0) {
            return 0;
        } else if (score1 > 0 && score2 < 0) {
            return -1;
        } else if (score1 < 0 && score2 > 0) {
            return 1;
        } else {
            return Float.compare(score1, score2);
        }
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }


    // Load counts less as the elapsed time approaches 30 minutes.
    public static float computeScore(float ping, int load, long elapsed) {
        float loadScale = (load * 1.0f) / 100;

        if (elapsed < 0) {
            elapsed = 0;
        } else if (elapsed > 30 * 60) {
            elapsed = 30 * 60;
        }

        // Example with load 50: loadScale is 0.5. At elapsed 0 the factor is 1.5 and the score is
        // 2.25 × ping. At 1800 the factor is 2.0 for any load, so the score is 4 × ping.
        float factor = (elapsed * 1.0f / (30 * 60)) * (1.0f - loadScale) + loadScale + 1.0f;

        return factor * factor * ping;
    }
}
