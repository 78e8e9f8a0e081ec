// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (obfuscated d.d.d.w.j_2; the service
// is not served). It holds no remote values: every string is "", so JsonConfigLoader falls back to
// its assets. Fetch and activate complete at once without changing anything.
package d.d.d.w;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.util.JsonConfigLoader;

import d.d.d.w.p.l;

import java.util.concurrent.Executor;

public class j_2 {
    public static volatile j_2 instance;

    /** The fetch handler (ConfigFetchHandler). */
    public final l f;
    /** The executor activation runs on. */
    public final Executor b = Runnable::run;

    public j_2(@NonNull Context context) {
        f = new l(context);
    }

    /** getInstance(); needs JsonConfigLoader.appContext, like the real one needs FirebaseApp. */
    @NonNull
    public static j_2 a() {
        if (instance == null) {
            synchronized (j_2.class) {
                if (instance == null) {
                    if (JsonConfigLoader.appContext == null) {
                        throw new IllegalStateException("Default FirebaseApp is not initialized.");
                    }
                    instance = new j_2(JsonConfigLoader.appContext);
                }
            }
        }
        return instance;
    }

    /** getString(key): no remote values are held. */
    @NonNull
    public String a(@NonNull String key) {
        return "";
    }

    /** The continuation that ends fetch(): drops the fetch response. */
    public static Task<Void> a(l.FetchResponse response) {
        return Tasks.forResult(null);
    }

    /** activate(): nothing was fetched, so nothing is activated. */
    public Task<Boolean> a(Void unused) {
        return Tasks.forResult(false);
    }
}
