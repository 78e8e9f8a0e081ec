/*
 * Brings the tunnel down before a self-initiated exit by calling TunnelService.stop with the
 * static application context.
 */
package com.lantador.free.vpn.proxy.vpn365.util;

import android.content.Context;

import app.serverlist.AppUtils;
import net.proxy.sdk.core.service.TunnelService;

/**
 * Runs before the app closes itself (AppUtils.exitApp kills the process right after).
 */
public class ExitHandler {

    /** Stops the tunnel so no VPN is left up by the process being killed. */
    public static void onExit() {
        Context context = AppUtils.appContext;
        // Nothing is stopped when no context was set.
        if (context != null) {
            TunnelService.stop(context);
        }
    }
}
