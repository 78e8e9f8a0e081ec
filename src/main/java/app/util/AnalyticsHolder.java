/*
 * Holds one shared FirebaseAnalytics instance, created lazily with double-checked locking on the
 * class. The application context is used, so no activity is held. Any exception during creation is
 * ignored and leaves the field null, and the next call tries again.
 */
package app.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;

public class AnalyticsHolder {

    public static FirebaseAnalytics analytics;
    public static SimpleDateFormat dateFormat;


    /***
     * 创建打点
     */
    public static void initAnalytics(Context context) {
        try {
            if (analytics == null) {
                synchronized (AnalyticsHolder.class) {
                    if (analytics == null) {
                        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

}
