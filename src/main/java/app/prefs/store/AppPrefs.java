/*
 * Static typed reads of single preference entries, each stored under a fixed key with a default
 * used when the entry is absent. Every method goes through KVHelper.getInstance, so calling any of
 * them before KVHelper.init throws. It also works out the time elapsed since the stored install
 * time and parses a stored JSON array into a list of object strings.
 */
package app.prefs.store;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.prefs.KVHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppPrefs {

    /**
     * The caller supplies the default that is returned when the key holds no int.
     */
    public static int getAutoDisconnectMinutes(int defaultValue) {
        return ((KVHelper) KVHelper.getInstance()).preferences.getInt("3F932A2A", defaultValue);
    }

    public static int getPollInterval(int defaultValue) {
        return ((KVHelper) KVHelper.getInstance()).preferences.getInt("868CFD37", defaultValue);
    }

    /**
     * Unlike its neighbours, this getter has a fixed default of 1.
     */
    public static int getIntThree() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getInt("C9D5318D", 1);
    }

    public static int getPingSwitch(int defaultValue) {
        return ((KVHelper) KVHelper.getInstance()).preferences.getInt("D772F26E", defaultValue);
    }

    public static int getConnectTimeout(int defaultValue) {
        return ((KVHelper) KVHelper.getInstance()).preferences.getInt("3B49FF5C", defaultValue);
    }

    /**
     * String getters here return the empty string, not null, when the key is unset.
     */
    public static String getToken() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("DD70884C", "");
    }

    public static String getExcludeIds() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("D7B73CCE", "");
    }

    public static String getCountry() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("1B3408AB", "");
    }

    public static String getStringFour() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("84820A0F", "");
    }

    public static String getDeviceId() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("B92187F3", "");
    }

    public static String getProxyConfigJson() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("4706CEF6", "");
    }

    /**
     * Whole seconds from the install time that KVHelper.init stores to now, truncated: 2500 ms
     * gives 2.
     */
    public static long getElapsedSeconds() {
        // When no install time is stored this reads 0, so the result becomes seconds since the
        // epoch.
        long installTime = ((KVHelper) KVHelper.getInstance()).preferences.getLong("F04AA0D4", 0L);
        Calendar installTimeCalendar = Calendar.getInstance();
        installTimeCalendar.setTimeInMillis(installTime);
        Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.setTimeInMillis(System.currentTimeMillis());

        // The Calendar objects only carry the millisecond values through, so this is plain current
        // time minus install time.
        long installElapsedSeconds = (currentTimeCalendar.getTimeInMillis() - installTimeCalendar.getTimeInMillis()) / 1000;
        return installElapsedSeconds;
    }

    public static void saveTimestamp(long value) {
        // Zero or negative values are ignored and any value stored earlier stays in place.
        if (value <= 0L) {
            return;
        }
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putLong("F66C731B", value).apply();
    }

    public static long getTimestamp() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getLong("F04AA0D4", 0L);
    }

    @NonNull
    public static List<String> getJsonItems() {
        // Each array element that is a JSON object is kept in its string form and other elements
        // are skipped. An empty, missing or unparsable value gives an empty list.
        String stringSaveItem = ((KVHelper) KVHelper.getInstance()).preferences.getString("A3D77ADF", "");
        List<String> recacheItems = new ArrayList<>();
        if (!TextUtils.isEmpty(stringSaveItem)) {
            try {
                JSONArray jsonArray = new JSONArray(stringSaveItem);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        recacheItems.add(jsonArray.getJSONObject(i).toString());
                    } catch (JSONException e) {

                    }
                }
            } catch (JSONException e) {

            }
        }
        return recacheItems;
    }

}
