/*
 * Process-wide holder, shared by every wrapper, of whether an interstitial is showing and when one
 * was last dismissed, in elapsedRealtime milliseconds.
 */
package app.ads;

public class ShowState {
    public static volatile ShowState instance;

    public volatile boolean showing = false;
    public volatile long lastShownTime;
    public boolean isActivityOnScreen = false;

    public static ShowState getInstance() {
        if (instance == null) {
            synchronized (ShowState.class) {
                if (instance == null) {
                    instance = new ShowState();
                }
            }
        }
        return instance;
    }
}
