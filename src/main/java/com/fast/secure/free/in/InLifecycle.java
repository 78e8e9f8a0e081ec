/*
 * Records whether the app is in the foreground, and preloads ads for two placements when matching
 * events arrive. getInstance builds one shared instance. Its constructor subscribes to the AdEvent
 * stream. onStart and onStop write the shared ShowState flag whenever the lifecycle it observes
 * changes; IncomeInitializer attaches it to the process lifecycle.
 */
package com.fast.secure.free.in;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ads.AdEvent;
import app.ads.ShowState;
import app.livedata.EventObserver;
import app.serverlist.AppUtils;

public class InLifecycle implements DefaultLifecycleObserver {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance.
     */
    public static volatile InLifecycle instance;
    public final Context appContext;

    public InLifecycle(@NonNull Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        appContext = context.getApplicationContext();
        AppUtils.requestEvent("FA3A5A88", AdEvent.class).observe(new EventObserver() {

            @Override
            public void onChanged(@Nullable Object value) {
                AdEvent event = (AdEvent) value;
                if (event != null && appContext != null) {
                    // Only these two placements trigger a preload. Any other placement, a null
                    // event or a null context is ignored.
                    switch (event.placement) {
                        case "connected":
                            AppUtils.preloadPlacement(appContext, "connected");
                            break;
                        case "return_app":
                            AppUtils.preloadPlacement(appContext, "return_app");
                            break;
                    }
                }
            }

        });
    }

    @NonNull
    public static InLifecycle getInstance(
            @NonNull Context context
    ) {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two threads that both saw null from building two instances. A
        // context passed after the first call is ignored.
        if (instance == null) {
            synchronized (InLifecycle.class) {
                if (instance == null) {
                    instance = new InLifecycle(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        ShowState.getInstance().isActivityOnScreen = true;

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        ShowState.getInstance().isActivityOnScreen = false;

    }
}
