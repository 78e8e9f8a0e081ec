/*
 * Maps the type name from DeviceUtils.getNetworkTypeName to a fixed score.
 */
package lib.common.app.store;

import android.content.Context;

import app.serverlist.AppUtils;
import lib.device.info.helper.system.support.tools.DeviceUtils;

/**
 * A rough rate of the current connection, 0 to 100, from its type.
 */
public class NetworkStats {

    /** WiFi and 5G 100, 4G 80, other mobile 50, 3G 30, 2G 10, none or unknown 0. */
    public static int getRate() {
        Context context = AppUtils.appContext;
        // Returns 0 until the application has set the static context.
        if (context == null) {
            return 0;
        }
        // "Other", "None" and any name not listed fall to the default 0.
        switch (DeviceUtils.getNetworkTypeName(context)) {
            case "WiFi":
            case "5G":
                return 100;
            case "4G":
                return 80;
            case "Mobile":
                return 50;
            case "3G":
                return 30;
            case "2G":
                return 10;
            default:
                return 0;
        }
    }
}
