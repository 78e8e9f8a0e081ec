/*
 * Validator that fails with a no-network toast when the device is offline. The check runs unless
 * the attached filter result is false, and a null filter also means the check runs.
 */
package com.lantador.free.vpn.proxy.vpn365.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fast.secure.free.facade.util.interceptors.Validator;
import com.lantador.free.vpn.proxy.vpn365.R;

import lib.device.info.helper.system.support.tools.DeviceUtils;
import app.serverlist.AppUtils;
import app.serverlist.filter.BooleanResult;

public class NetworkValidator extends Validator {
    public NetworkValidator(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean validate() {
        BooleanResult filter = this.data;
        // Example: data with a false result returns true even offline.
        boolean shouldCheck = filter != null ? filter.getResult() : true;
        if (shouldCheck && !DeviceUtils.isNetworkAvailable(appContext)) {
            AppUtils.showToast(R.string.error_message_no_network);
            return false;
        }
        return true;
    }
}
