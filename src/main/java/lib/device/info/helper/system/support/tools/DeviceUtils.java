/*
 * Static helpers over the Android framework. Each method reads what it needs from the given
 * Context and returns a fallback such as "", false or null instead of throwing when a service or
 * package entry is missing. The network helpers share getActiveNetworkInfo, and getNetworkTypeName
 * groups the telephony subtypes into generation names that NetworkStats scores.
 */
package lib.device.info.helper.system.support.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;
import java.util.Random;

/**
 * Device helper: screen units, random picks, app version, network state and type, locale, SIM
 * operator and the mail composer.
 */
public class DeviceUtils {

    /**
     * One shared generator for every randomInt call.
     */
    public static final Random random = new Random();

    /** Rounds to the nearest pixel: 12 dp at density 3.0 gives 36 px. */
    public static int dpToPx(Context context, float dp) {
        // The cast truncates, so the added 0.5 rounds positive values: 10.5 dp at density 1.5 is
        // 15.75, plus 0.5 is 16.25, cast to 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A random int from lo to hi, both ends included. */
    public static int randomInt(int lo, int hi) {
        // hi - lo + 1 is the count of values: lo 3 and hi 5 give nextInt(3), so 3, 4 or 5. hi
        // below lo makes the bound non-positive, and nextInt throws.
        return lo + random.nextInt(hi - lo + 1);
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null, so both cases give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The app's version code as text, read through app.serverlist.AppUtils.appContext. */
    public static String getVersionCode() {
        PackageInfo info = getPackageInfo(app.serverlist.AppUtils.appContext);
        return info == null ? "" : String.valueOf(PackageInfoCompat.getLongVersionCode(info));
    }

    private static PackageInfo getPackageInfo(Context context) {
        // A null context gives null and so the callers' fallbacks.
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 asks only for the basic package entry, which holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * "WiFi", "2G", "3G", "4G", "5G" or "Mobile" (an unknown mobile subtype); "None" without a
     * connection and "Other" for any other transport.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Checked first, so a missing or still-connecting network is "None" rather than a
        // transport name.
        if (info == null || !info.isConnected()) {
            return "None";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        // Any transport that is neither Wi-Fi nor mobile, for example Ethernet, is "Other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Other";
        }
        // Mobile subtypes are grouped by generation; a subtype not listed, such as
        // NETWORK_TYPE_UNKNOWN, falls to "Mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Mobile";
        }
    }

    /** True when any network has the VPN transport, i.e. a tunnel is up. */
    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Every network is checked, not only the active one, so a tunnel is found even when
        // another network is the default.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /** Opens a mail app on a new message; nothing happens when no mail app is installed. */
    public static void composeMail(Activity activity, String[] to, String subject, String body) {
        // ACTION_SENDTO with the mailto: scheme limits the choice to mail apps; the recipients go
        // in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }

    /** The first locale of the context's configuration. */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // From Android N the configuration holds a locale list and its first entry is used; older
        // versions have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /** The SIM's MCC+MNC, e.g. "46000", or "" when there is no telephony service. */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator becomes "", so callers always get a string.
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
