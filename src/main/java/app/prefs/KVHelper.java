/*
 * Holds the app's single SharedPreferences store. init must run before any getInstance call, and
 * it also records the first-install time when none is stored. Callers cast the instance back to
 * KVHelper to reach the preferences directly.
 */
package app.prefs;

import android.content.SharedPreferences;

import app.prefs.store.AppPrefs;

public class KVHelper implements KVStore {
    public volatile static KVStore INSTANCE;

    public final SharedPreferences preferences;

    public KVHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static KVStore getInstance() {
        if (INSTANCE == null) {
            // Fails at once instead of returning null when init has not run.
            throw new NullPointerException("You must initialize KVHelp first.");
        }
        return INSTANCE;
    }


    public static void init(SharedPreferences preferences) {
        if (INSTANCE == null) {
            synchronized (KVHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KVHelper(preferences);
                }
            }
        }
        // Runs on every init call. getTimestamp reads this same key, so the time is written only
        // while that value is absent or not positive.
        if (AppPrefs.getTimestamp() <= 0) {
            // 存储第一次安装的时间
            long timestamp = System.currentTimeMillis();
            if (timestamp > 0) {
                ((KVHelper) getInstance()).preferences.edit().putLong("F04AA0D4", timestamp).apply();
            }
        }
    }

    /**
     * All removals go into one editor and are applied together asynchronously.
     */
    public void removeKeys(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

}
