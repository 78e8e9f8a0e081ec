/*
 * Wraps one interstitial from the Google Mobile Ads library for a validated ad unit id and tracks
 * its life cycle. The load callback stores the loaded ad, starts a new session id and attaches the
 * full-screen callback. The full-screen callback drops the ad after a dismissal or a failed show.
 * Each callback updates the unit's SessionState, the shared ShowState or both. Each then hands an
 * AdEvent for this wrapper and its placement to the object that AppUtils.requestEvent returns for
 * a fixed key.
 */
package app.ads;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.prefs.KVHelper;
import app.serverlist.AppUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterstitialAdWrapper extends AdInstance {
    public final Context context;
    public final FullScreenContentCallback showCallback;
    public final InterstitialAdLoadCallback loadCallback;
    /**
     * Shared singleton, so showing and lastShownTime reflect every wrapper, not only this one.
     */
    public final ShowState showState = ShowState.getInstance();
    public final String adName;
    public final String adUnitId;
    public boolean loading;
    /**
     * Non-null only from a successful load until a dismissal or a failed show; isLoaded reads it.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    public InterstitialAdWrapper(@NonNull Context context, @NonNull String adUnitId, @NonNull String adName) {
        // Keeps the application context so the wrapper does not hold on to a shorter-lived one.
        this.context = context.getApplicationContext();
        // Accepts only "ca-app-pub-" followed by 16 digits, a slash and 10 digits; anything else
        // throws before the id is stored.
        Matcher matcher = Pattern.compile("^ca-app-pub-\\d{16}/\\d{10}$", Pattern.MULTILINE).matcher(adUnitId);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(String.format("InUnitId '%s' is invalid!", adUnitId));
        }
        this.adUnitId = adUnitId;
        this.adName = adName;
        // One callback pair per wrapper, reused for every load and show.
        loadCallback = new LoadListener();
        showCallback = new FullScreenListener();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }



    public class LoadListener extends InterstitialAdLoadCallback {
        @Override
        public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
            loading = false;
            // Each successful load resets the show and click times and starts a fresh session id,
            // which a later click or dismissal consumes.
            AdSessionStore.SessionState state = getState();
            state.showTimeMillis = 0;
            state.clickTimeMillis = 0;
            state.sessionId = UUID.randomUUID().toString();
            InterstitialAdWrapper.this.interstitialAd = interstitialAd;
            // The callback has to be attached before the ad is shown, so that full-screen events
            // reach FullScreenListener.
            interstitialAd.setFullScreenContentCallback(showCallback);
            AppUtils.requestEvent("C84408BC", AdEvent.class).setValue(new AdEvent(InterstitialAdWrapper.this, placement));
        }

        @Override
        public void onAdFailedToLoad(@NonNull com.google.android.gms.ads.LoadAdError loadAdError) {
            loading = false;
            int errorCode = loadAdError.getCode();
            String.valueOf(errorCode);
            AdSessionStore.SessionState state = getState();
            state.showTimeMillis = 0;
            state.clickTimeMillis = 0;
            // Clears any session and ad left over from an earlier load.
            state.sessionId = null;
            InterstitialAdWrapper.this.interstitialAd = null;
            AppUtils.requestEvent("F172CEF8", AdEvent.class).setValue(new AdEvent(InterstitialAdWrapper.this, placement));
        }
    }

    public class FullScreenListener extends FullScreenContentCallback {
         @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            showState.showing = false;
            // elapsedRealtime counts from boot and ignores wall-clock changes, unlike the times
            // kept in SessionState.
            showState.lastShownTime = SystemClock.elapsedRealtime();
            AdSessionStore.SessionState s = getState();
            // The id is read before it is cleared so that the dismissal event still carries it.
            String sessionId = s.sessionId;
            s.sessionId = null;
            InterstitialAdWrapper.this.interstitialAd = null;
            AppUtils.requestEvent("FA3A5A88", AdEvent.class).setValue(new AdEvent(InterstitialAdWrapper.this, placement, sessionId));
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
            // Called when fullscreen content failed to show.
            showState.showing = false;
            int errorCode = adError.getCode();
            String.valueOf(errorCode);
            // Only the ad is dropped; the session id and show time are kept.
            InterstitialAdWrapper.this.interstitialAd = null;
            AppUtils.requestEvent("F45523F0", AdEvent.class).setValue(new AdEvent(InterstitialAdWrapper.this, placement));
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            getState().showTimeMillis = System.currentTimeMillis();
            AppUtils.requestEvent("F7409D9C", AdEvent.class).setValue(new AdEvent(InterstitialAdWrapper.this, placement));
        }

        /** Called when an impression is recorded for an ad. */
        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
        }

        @Override
        public void onAdClicked() {
            // Called when ad is clicked.
            AdSessionStore.SessionState s = getState();
            String sessionId = s.sessionId;
            s.clickTimeMillis = System.currentTimeMillis();
            // Clearing the session id means only the first click after a load is counted; later
            // clicks send a null session id and skip the counter.
            s.sessionId = null;
            if (!TextUtils.isEmpty(sessionId)) {
                KVHelper store = (KVHelper) KVHelper.getInstance();
                int count;
                // Daily click counter: if the last counted click was today, the count goes up by
                // one; otherwise it restarts at 1. A stored 3 from today becomes 4, and one from
                // yesterday becomes 1. A missing timestamp of 0 is not today, so it also starts at
                // 1.
                if (DateUtils.isToday(store.preferences.getLong("B918A829", 0))) {
                    count = store.preferences.getInt("E9474BA8", 0) + 1;
                } else {
                    count = 1;
                }
                store.preferences.edit().putInt("E9474BA8", count).apply();
                store.preferences.edit().putLong("B918A829", System.currentTimeMillis()).apply();
            }
            AppUtils.requestEvent("FD856246", AdEvent.class).setValue(new AdEvent(InterstitialAdWrapper.this, placement, sessionId));
        }
    }
}
