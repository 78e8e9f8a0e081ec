/*
 * Extends the tunnel service so that a bind with one specific action returns a local binder whose
 * getService hands back this service instance.
 */
package com.lantador.free.vpn.proxy.vpn365.proxy;

import android.content.Intent;
import android.os.IBinder;

import net.proxy.sdk.core.service.TunnelService;

public class MojoVpnService extends TunnelService
{
    public final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        // A null intent or any other action falls through to the parent's own binder.
        if (intent != null && "com.fast.secure.free.base.2AB86BEB".equals(intent.getAction()))
        {
            return binder;
        }
        return super.onBind(intent);
    }

    public class LocalBinder extends TunnelBinder
    {
        @Override
        public TunnelService getService()
        {
            return MojoVpnService.this;
        }
    }
}
