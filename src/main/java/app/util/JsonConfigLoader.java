/*
 * Loads JSON configuration by key. It prefers the string value from Firebase Remote Config and
 * falls back to a bundled .json asset. Parsed assets are cached in a static JSONObject under the
 * key without ".json". fetchRemoteConfig, after a successful task, fetches only when the cached
 * config is expired and not throttled, then activates the fetched values.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigLoader {
    public static final JSONObject jsonCache = new JSONObject();
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Must be set before asset loading. While it is null, readAssetFile fails, returns "", and
     * loadJsonConfig returns null.
     */
    public static Application appContext;

    public static void fetchRemoteConfig(FirebaseRemoteConfig remoteConfig, boolean usePreFetched, Task<Boolean> task) {

        if (task.isSuccessful()) {
            // 拉取配置后再激活
            ConfigFetchHandler fetchHandler = remoteConfig.fetchHandler;
            // Uses the stored minimum fetch interval, or the library default when none is stored.
            long minimumFetchInterval = fetchHandler.frcMetadata.frcMetadata.getLong("minimum_fetch_interval_in_seconds", ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
            fetchHandler.fetchedConfigsCache.get()
                    .continueWithTask(fetchHandler.executor, cacheTask -> fetchHandler.fetchIfCacheExpiredAndNotThrottled(cacheTask, minimumFetchInterval))
                    .onSuccessTask(fetchResponse -> Tasks.forResult(null))
                    .onSuccessTask(remoteConfig.executor, unused -> remoteConfig.activate())
                    .addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                        }
                    });
        }

    }

    /***
     * 优先读取远程配置，失败时读取本地 Assets 配置
     * @param key  配置
     * @return json 可能为空
     */
    public static @Nullable
    JSONObject getJsonConfig(String key) {
        // A null or empty key returns null without touching either source.
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(key)) {
            String remoteConfig = "";
            try {
                // The remote parameter name drops the ".json" suffix, so "ads.json" and "ads" read
                // the same value. Any exception leaves the value empty.
                remoteConfig = FirebaseRemoteConfig.getInstance().getString(stripJsonSuffix(key));
            } catch (Exception ignored) {
            }
            // 获取服务器的配置
            if (!TextUtils.isEmpty(remoteConfig)) {
                // Remote text that is not valid JSON falls through to the asset instead of
                // failing.
                try {
                    jsonObject = new JSONObject(remoteConfig);
                    return jsonObject;
                } catch (JSONException ignored) {
                }
            }
            jsonObject = loadJsonConfig(key);
        }
        return jsonObject;
    }

    /***
     *  使用Assets 文件中的 json 作为配置，并缓存
     */
    public static @Nullable
    JSONObject loadJsonConfig(String key) {
        try {
            String newKey = stripJsonSuffix(key);
            // A cache hit returns the same stored object each time, so changes a caller makes to
            // it show up in later results.
            JSONObject jsonObject = jsonCache.optJSONObject(newKey);
            if (jsonObject != null)
                return jsonObject;
            // readAssetFile adds ".json" when it is missing, so "ads" and "ads.json" read the same
            // asset and share the cache key "ads".
            String text = readAssetFile(appContext, key);
            // An empty or unreadable asset is not cached, so the next call tries to read it again;
            // parse errors also end in null.
            if (!TextUtils.isEmpty(text)) {
                JSONObject parsed = new JSONObject(text);
                jsonCache.put(stripJsonSuffix(key), parsed);
                return parsed;
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * Never returns null: a failure to open or read the file yields "".
     */
    public static @NonNull
    String readAssetFile(Context appContext, String fileName) {
        String assets;
        try {
            InputStream is = appContext.getAssets().open(fileName.endsWith(".json") ? fileName : fileName + ".json");
            Reader reader = new InputStreamReader(is, UTF8_CHARSET);
            StringBuilder jsonText = new StringBuilder();
            try {
                char[] buf = new char[8192];
                int read;
                // Reads in 8 KB chunks until read reports end of stream.
                while ((read = reader.read(buf, 0, buf.length)) > 0) {
                    jsonText.append(buf, 0, read);
                }
            } catch (IOException ex) {
                throw ex;
            } catch (Exception exp) {

            } finally {
                // The reader, and with it the asset stream, is closed even when reading throws.
                reader.close();
            }
            assets = jsonText.toString();
        } catch (Exception e) {
            assets = "";
        }
        return assets;
    }

    public static @NonNull
    String stripJsonSuffix(@NonNull String s) {
        // Cuts at the first ".json" anywhere in the string: "x.json" becomes "x", and "a.jsonb"
        // becomes "a".
        int i = s.indexOf(".json");
        if (i != -1) {
            s = s.substring(0, i);
        }
        return s;
    }
}
