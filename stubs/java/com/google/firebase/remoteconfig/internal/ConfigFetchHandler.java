// Stand-in for Firebase Remote Config's ConfigFetchHandler (the service is not served): a fetch
// reaches no server and answers an empty response.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class ConfigFetchHandler {
    /** 12 hours. */
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 43200L;

    /** The executor fetches run on. */
    public final Executor executor = Runnable::run;
    public final ConfigCacheClient fetchedConfigsCache = new ConfigCacheClient();
    public final ConfigMetadataClient frcMetadata;

    public ConfigFetchHandler(@NonNull Context context) {
        frcMetadata = new ConfigMetadataClient(context.getSharedPreferences("frc_settings", Context.MODE_PRIVATE));
    }

    /** No server, so an empty response. */
    public Task<FetchResponse> fetchIfCacheExpiredAndNotThrottled(Task<?> cachedFetchConfigsTask, long minimumFetchIntervalInSeconds) {
        // Both arguments are ignored, whereas the SDK's handler checks the cache's age against the
        // interval, and throttling, before contacting its backend.
        return Tasks.forResult(new FetchResponse());
    }

    /** The result of one fetch; empty here. */
    public static class FetchResponse {
    }

    public static class ConfigCacheClient {
        /** The cached configs; there are none. */
        public Task<Void> get() {
            return Tasks.forResult(null);
        }
    }

    public static class ConfigMetadataClient {
        public final SharedPreferences frcMetadata;

        public ConfigMetadataClient(SharedPreferences frcMetadata) {
            this.frcMetadata = frcMetadata;
        }
    }
}
