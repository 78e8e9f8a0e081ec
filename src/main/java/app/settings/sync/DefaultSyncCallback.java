/*
 * The base callback of a settings sync, which only logs how each sync ended under TAG.
 */
package app.settings.sync;

import android.util.Log;

/**
 * Hears how a settings sync ended. The sync has already stored its results (and sent the server
 * list broadcast) when onSuccess runs, so this default only logs. Called on the sync's thread.
 */
public class DefaultSyncCallback {

    public static final String TAG = "SettingsSync";

    public void onSuccess() {
        Log.d(TAG, "sync done");
    }

    public void onFailure(String message) {
        Log.d(TAG, "sync failed: " + message);
    }
}
