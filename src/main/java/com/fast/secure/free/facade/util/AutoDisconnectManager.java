/*
 * Keeps one pending auto-disconnect task on the main thread, which can be scheduled and cancelled
 * from any thread.
 */
package com.fast.secure.free.facade.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.prefs.store.AppPrefs;

import java.util.concurrent.TimeUnit;

/**
 * Ends a free connection after the auto-disconnect time the settings give (AppPrefs int one, in
 * minutes; 0 or absent means DEFAULT_MINUTES).
 */
public class AutoDisconnectManager {
    public static final int DEFAULT_MINUTES = 60;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the last task even after it has run, so a later cancel removes nothing and only clears
     * the field.
     */
    public static Runnable pending;

    /**
     * Runs the task on the main thread once the time is up; a new schedule replaces the previous
     * one.
     */
    public static synchronized void schedule(Context context, Runnable task) {
        // Java locks are reentrant, so calling the synchronized cancel here under the same lock is
        // allowed and removes the previous task first.
        cancel();
        int minutes = AppPrefs.getAutoDisconnectMinutes(DEFAULT_MINUTES);
        // Negative values are also replaced by the default.
        if (minutes <= 0) {
            minutes = DEFAULT_MINUTES;
        }
        pending = task;
        // For example, 60 minutes gives 3,600,000 ms.
        handler.postDelayed(task, TimeUnit.MINUTES.toMillis(minutes));
    }

    public static synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
