/*
 * Opens a mail composer for feedback, prefilled with address, subject and a device line.
 */
package com.apps.feedback;

import android.app.Activity;
import android.os.Build;

import com.lantador.free.vpn.proxy.vpn365.R;

import lib.device.info.helper.system.support.tools.DeviceUtils;

/**
 * Feedback by mail to the address in the resources (contact_feedback_email).
 */
public class ContactHelper {

    /** The body starts with the app version and the device, so replies can be matched to them. */
    public static void openFeedback(Activity activity) {
        // For example, "V1.0, Maker Model, Android 13" followed by two newlines, which leave the
        // user's text below.
        String body = "V" + DeviceUtils.getVersionName(activity) + ", " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + "\n\n";
        // The subject string resource takes the app name as its format argument.
        DeviceUtils.composeMail(activity,
                new String[]{activity.getString(R.string.contact_feedback_email)},
                activity.getString(R.string.contact_feedback_subject, activity.getString(R.string.app_name)),
                body);
    }
}
