/*
 * Static helpers for right-to-left detection, the app's private preferences, dark-mode choice,
 * theme attribute lookup, IPv4 string conversion, network type codes, version parsing and shutting
 * the app down. getVpnPrefs and isDarkMode use the same "VPNSelfPrefs" file.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;
import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.List;

import lib.device.info.helper.system.support.tools.DeviceUtils;

/**
 * 手机上APP相关的工具方法
 */
public class AppUtils {

    /**
     * True only when the app declares RTL support and the view's layout direction is RTL; a
     * right-to-left locale alone gives false.
     */
    public static boolean isRtl(View view) {
        boolean isRtlMode = (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        if (isRtlMode) {
            if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                return true;
            }
        }
        return false;
    }

    public static SharedPreferences getVpnPrefs(Context context) {
        return context.getSharedPreferences("VPNSelfPrefs", Activity.MODE_PRIVATE);
    }

    /**
     * 判断用户当前是否处于深色模式
     */
    public static boolean isDarkMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Activity.MODE_PRIVATE);
        // A stored 1 means light and 2 means dark. Any other value, including the default 0 when
        // the key is missing, follows the system night mode.
        int currentTheme = prefs.getInt("DARK_MODE_KEY", 0);

        if (currentTheme == 1) { // 浅色
            return false;
        } else if (currentTheme == 2) { //深色
            return true;
        } else { // 系统
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * Same test as isRtl, but it reads the layout direction from the context's configuration
     * instead of a view.
     */
    public static boolean isRtlLayout(Context context) {
        boolean isSupportRtl = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        if (isSupportRtl) {
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    public static int ipToInt(String ip) {
        String[] slice = ip.split("\\.");
        int value = 0;
        for (String s : slice) {
            value = value << 8;
            value |= Integer.parseInt(s);
        }
        return value;
    }

    /**
     * Returns the resource id the current theme gives the attribute; TypedValue leaves resourceId
     * at 0 when the value is not a resource reference.
     */
    public static int resolveThemeResId(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Known type names map to fixed codes; any other name maps to 1.
     */
    public static int getNetworkTypeCode(Context context) {
        String type = DeviceUtils.getNetworkTypeName(context);
        switch (type) {
            case "WiFi":
                return 0;
            case "2G":
                return 2;
            case "3G":
                return 3;
            case "4G":
                return 4;
            case "5G":
                return 5;
            case "Mobile":
                return 100;
            default:
                return 1;
        }
    }

    /**
     * Returns 0 when the version string does not parse as an integer.
     */
    public static int parseVersionCode() {
        int versionCode = 0;
        try {
            versionCode = Integer.parseInt(DeviceUtils.getVersionCode());
        } catch (NumberFormatException ignore) {

        }
        return versionCode;
    }

    public static String ipToHex(String ip) {
        String[] arr = ip.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (String s : arr) {
            sb.append(toHexByte(Integer.parseInt(s)));
        }
        return sb.toString();
    }

    public static String toHexByte(int c) {
        return String.format("%02x", c);
    }

    /**
     * Finishes the activity, then finishes and removes every task of the app, and finally kills
     * its own process and exits the VM.
     */
    public static void exitApp(Activity activity) {
        activity.finish();
        ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                task.finishAndRemoveTask();
            }
        }

        Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
