// Stand-in for Firebase Remote Config's ConfigFetchHandler (obfuscated d.d.d.w.p.l; the service is
// not served): a fetch reaches no server and answers an empty response.
package d.d.d.w.p;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class l {
    /** DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS: 12 hours. */
    public static final long j = 43200L;

    /** The executor fetches run on. */
    public final Executor c = Runnable::run;
    /** The activated-config cache (ConfigCacheClient). */
    public final CacheClient f = new CacheClient();
    /** The fetch settings (ConfigMetadataClient). */
    public final MetadataClient h;

    public l(@NonNull Context context) {
        h = new MetadataClient(context.getSharedPreferences("frc_settings", Context.MODE_PRIVATE));
    }

    /** fetchIfCacheExpiredAndNotThrottled: no server, so an empty response. */
    public Task<FetchResponse> a(long minimumFetchIntervalInSeconds, Task<?> cachedConfigsTask) {
        return Tasks.forResult(new FetchResponse());
    }

    /** The result of one fetch; empty here. */
    public static class FetchResponse {
    }

    public static class CacheClient {
        /** get(): the cached configs; there are none. */
        public Task<Void> b() {
            return Tasks.forResult(null);
        }
    }

    public static class MetadataClient {
        public final SharedPreferences a;

        public MetadataClient(SharedPreferences a) {
            this.a = a;
        }
    }
}
