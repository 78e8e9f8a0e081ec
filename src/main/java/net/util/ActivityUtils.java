/*
 * Stateless static helper for ending an activity; a null activity throws NullPointerException at
 * the finishing check.
 */
package net.util;

import android.app.Activity;

public class ActivityUtils {

    /** Finishes the activity unless it is already finishing. */
    public static void close(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
