/*
 * Immutable record of one ad event, holding the ad instance, its placement name and an optional
 * session id; the two-argument constructor leaves the session id null.
 */
package app.ads;

public class AdEvent {
    public final AdInstance adInstance;
    public final String placement;
    public final String sessionId;

    public AdEvent(AdInstance adInstance, String placement) {
        this.adInstance = adInstance;
        this.placement = placement;
        this.sessionId = null;
    }

    public AdEvent(AdInstance adInstance, String placement, String sessionId) {
        this.adInstance = adInstance;
        this.placement = placement;
        this.sessionId = sessionId;
    }
}
