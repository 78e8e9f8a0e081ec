package net.proxy.sdk.core.api.manager;

import android.content.Intent;

/**
 * What a screen asks of the VPN connection manager.
 */
public interface ProxyManager {

    /**
     * Launches an intent whose result the manager handles.
     */
    void launchIntent(Intent intent);

    /**
     * The connect button: connects when idle, offers to disconnect when connected.
     */
    void onConnectRequest();
}
