/*
 * Validator that blocks use by region. validate() passes only when both the device locale and the
 * telephony or stored-country check allow it. Otherwise it posts a non-cancelable dialog to the
 * main thread and returns false at once, before the user sees it. Dismissing that dialog runs the
 * exit handler and closes the app when appContext is an Activity.
 */
package com.lantador.free.vpn.proxy.vpn365.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fast.secure.free.facade.util.interceptors.Validator;
import com.lantador.free.vpn.proxy.vpn365.R;

import app.util.AppUtils;
import lib.device.info.helper.system.support.tools.DeviceUtils;
import app.prefs.store.AppPrefs;
import app.serverlist.DialogDismissListener;

import java.util.Locale;

public class LocationValidator extends Validator {
    public final Context context;
    public final Handler handler;

    public LocationValidator(@NonNull Context context) {
        super(context);
        this.context = context;
        // Bound to the main looper so the dialog can be built whichever thread calls validate().
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean validate() {
        String country = AppPrefs.getCountry();
        String language = DeviceUtils.getLocale(appContext).getLanguage();
        // Lowercased so the checks below match cn, hk and mo whatever case the locale reports.
        String localeCountry = DeviceUtils.getLocale(appContext).getCountry().toLowerCase();
        // Passes only if the locale is not Chinese with country cn, hk or mo, and
        // isRestrictedRegion is false; either check alone blocks.
        if (!(language.equals(Locale.CHINESE.getLanguage()) && ("cn".equals(localeCountry) || "hk".equals(localeCountry) || "mo".equals(localeCountry)))) {
            if (!isRestrictedRegion(context, country)) {
                return true;
            }
        }
        handler.post(() -> {
            Context ctx = appContext;
            // Dismissing is the only way out of the dialog, since setCancelable(false) blocks
            // back-press and outside-touch dismissal.
            DialogInterface.OnDismissListener dismissListener = dialog -> {
                ExitHandler.onExit();
                // Checks appContext, not the constructor's context, so the exit call runs only
                // when appContext is itself an Activity.
                Context activity = appContext;
                if (activity instanceof Activity) {
                    AppUtils.exitApp((Activity) activity);
                }
            };
            AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(R.string.region_not_supported_title)
                    .setMessage(R.string.region_not_supported)
                    .setPositiveButton(R.string.button_ok, DialogDismissListener.instance)
                    .setOnDismissListener(dismissListener)
                    .create();

            // The button styling runs in the show listener, so it applies once the dialog is
            // shown.
            dialog.setOnShowListener(dialogInterface -> app.serverlist.AppUtils.styleDialogButton(dialog, dialogInterface));

            dialog.show();
        });
        return false;
    }

    // True for a SIM of a known mainland carrier (MCC 460), or a cn/sy network or stored country.
    private boolean isRestrictedRegion(@NonNull Context context, String country) {
        // Telephony errors are swallowed and treated as no SIM, so the code falls through to the
        // country checks.
        boolean simInserted = false;
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {simInserted = true;}
        }
        catch (Exception e) { }
        // -1 means no ready SIM and 0 a SIM outside the listed codes; only types 1 to 3 decide the
        // result here.
        int type = -1;
        if (simInserted)
        {
            String mccMnc = DeviceUtils.getSimOperator(context);
            if ("46001".equals(mccMnc) || "46006".equals(mccMnc) || "46009".equals(mccMnc))
                type = 2;
            else if ("46000".equals(mccMnc) || "46002".equals(mccMnc) || "46004".equals(mccMnc) || "46007".equals(mccMnc))
                type = 1;
            else if ("46003".equals(mccMnc) || "46005".equals(mccMnc) || "46011".equals(mccMnc))
                type = 3;
            else
                type = 0;
        }
        if (type == 1 || type == 2 || type == 3) return true;

        // A null network country fails both comparisons, so the stored country decides.
        String networkCountry = null;
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) networkCountry = tm.getNetworkCountryIso();
        }
        catch (Exception e) { }

        boolean restrict = "cn".equalsIgnoreCase(networkCountry) || "sy".equalsIgnoreCase(networkCountry);
        // Example: network us with stored SY returns true; network cn returns true whatever is
        // stored.
        if (!restrict) restrict = "cn".equalsIgnoreCase(country) || "sy".equalsIgnoreCase(country);
        return restrict;
    }
}
