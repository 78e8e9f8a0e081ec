// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (the service is not served). It holds
// no remote values: every string is "", so JsonConfigLoader falls back to its assets. Fetch and
// activate complete at once without changing anything.
package com.google.firebase.remoteconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import app.util.JsonConfigLoader;

import java.util.concurrent.Executor;

public class FirebaseRemoteConfig {
    public static volatile FirebaseRemoteConfig instance;

    public final ConfigFetchHandler fetchHandler;
    /** The executor activation runs on. */
    public final Executor executor = Runnable::run;

    public FirebaseRemoteConfig(@NonNull Context context) {
        fetchHandler = new ConfigFetchHandler(context);
    }

    /** Needs JsonConfigLoader.appContext, like the real one needs FirebaseApp. */
    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (FirebaseRemoteConfig.class) {
                if (instance == null) {
                    if (JsonConfigLoader.appContext == null) {
                        throw new IllegalStateException("Default FirebaseApp is not initialized.");
                    }
                    // Built once from the loader's context and then kept; the SDK gets its
                    // instance from the default FirebaseApp instead.
                    instance = new FirebaseRemoteConfig(JsonConfigLoader.appContext);
                }
            }
        }
        return instance;
    }

    /** No remote values are held. */
    @NonNull
    public String getString(@NonNull String key) {
        return "";
    }

    /** Nothing was fetched, so nothing is activated. */
    @NonNull
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
