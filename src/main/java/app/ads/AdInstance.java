/*
 * Base type for the ads that the registry holds. Subclasses report whether an ad is ready, and
 * each ad's session state is looked up in the shared AdSessionStore.
 */
package app.ads;

import androidx.annotation.NonNull;

public abstract class AdInstance {
    public String placement;

    public final AdSessionStore.SessionState getState() {
        return AdSessionStore.getInstance().getState(this);
    }


    @NonNull
    @Override
    public String toString() {
        InterstitialAdWrapper wrapper = (InterstitialAdWrapper) this;
        return String.format("In name %s, id %s, placement %s",
            wrapper.adName, wrapper.adUnitId, placement);
    }

    public abstract boolean isLoaded();
}
