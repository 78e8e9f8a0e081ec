/*
 * A process-wide singleton lifecycle listener that reacts only to start and stop events; the other
 * callbacks are empty. Its public fields are the shared state for the resume check.
 */
package net.proxy.sdk.core.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Counts started activities. When the last one stops the app goes to the background: the time is
 * kept in lastBackgroundTime (elapsedRealtime) and pendingCheck is set, so the next resume can
 * decide whether to run its check.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    public static final ActivityTracker instance = new ActivityTracker();

    public final AtomicBoolean pendingCheck = new AtomicBoolean(false);
    public volatile long lastBackgroundTime;
    /**
     * Touched only by lifecycle callbacks, which Android delivers on the main thread, so it needs
     * no atomic type.
     */
    public int startedCount;

    public static ActivityTracker getInstance() {
        return instance;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, for example for an activity started before registration; the count then still
        // reaches 0.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
            // measured background time holds across both.
            lastBackgroundTime = SystemClock.elapsedRealtime();
            pendingCheck.set(true);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
