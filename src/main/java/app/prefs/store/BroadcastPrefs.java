/*
 * Stores server-list and session strings through TextBuilders.putString and announces server-list
 * updates with a local broadcast. It also saves and loads lists of JSON object strings as a single
 * preference entry that holds a JSON array. All access assumes KVHelper.init has already run.
 */
package app.prefs.store;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.KVHelper;

import app.text.TextBuilders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BroadcastPrefs {

    public static String getSessionValue() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("5D0B1290", "");
    }

    public static void setSessionValue(String value) {
        // Null or empty values are ignored, so they never overwrite a stored session.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextBuilders.putString(((KVHelper) KVHelper.getInstance()).preferences, "5D0B1290", value);
    }




    public static void saveAndBroadcast(Context context, String serversJson, String storeServersJson, String cacheServersJson) {
        // Each of the three lists is passed to storage only when it is non-empty. The broadcast
        // below is sent regardless, even when nothing was written.
        if (!TextUtils.isEmpty(serversJson)) {
            TextBuilders.putString(((KVHelper) KVHelper.getInstance()).preferences, "3963287D", serversJson);
        }
        if (!TextUtils.isEmpty(storeServersJson)) {
            TextBuilders.putString(((KVHelper) KVHelper.getInstance()).preferences, "ECB186A1", storeServersJson);
        }
        if (!TextUtils.isEmpty(cacheServersJson)) {
            TextBuilders.putString(((KVHelper) KVHelper.getInstance()).preferences, "DFDB9F8F", cacheServersJson);
        }

        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fast.secure.free.base.865C4E69"));
    }

    public static void saveJsonList(String key, @NonNull List<String> list) {
        JSONArray jsonArray = new JSONArray();
        for (String text : list) {
            try {
                // One unparsable entry ends the method before anything is written, so the stored
                // list stays as it was and is never partly replaced.
                jsonArray.put(new JSONObject(text));
            } catch (JSONException e) {
                return;
            }
        }
        TextBuilders.putString(((KVHelper) KVHelper.getInstance()).preferences, key, jsonArray.toString());
    }

    @NonNull
    public static List<String> loadJsonList(String key) {
        // Mirror of saveJsonList: elements that are not objects are dropped, and a missing or
        // malformed value gives an empty list.
        String string = ((KVHelper) KVHelper.getInstance()).preferences.getString(key, "");
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray jsonArray = new JSONArray(string);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        result.add(jsonArray.getJSONObject(i).toString());
                    } catch (JSONException e) {

                    }
                }
            } catch (JSONException e) {

            }
        }
        return result;
    }
}
