/*
 * Reads a stamp of the installed package so that a package update can be detected.
 */
package app.util;

import android.content.Context;

/**
 * A number for the installed package. AppUtils.needsRefresh compares it with the value the
 * settings sync stored under "4ABE721B", so an updated package syncs again.
 */
public final class PackageStamp {

    /**
     * The package's last update time in milliseconds; 0 when the package cannot be read.
     */
    public static long read(Context context) {
        try {
            // lastUpdateTime changes whenever the package is reinstalled or updated.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            // Any failure, including an unknown package name, gives 0.
            return 0L;
        }
    }
}
