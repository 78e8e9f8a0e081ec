/*
 * The lifecycle of a VPN protocol. It takes preferences and a profile Bundle, and is then driven
 * by the service's start, revoke, task-removal and destroy calls.
 */
package app.vpn.sdk.core.base.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * A VPN protocol run by the tunnel service, which hands it its lifecycle calls. init and
 * setProfile come before onStartCommand.
 */
public interface VpnProtocol {

    void init(SharedPreferences preferences);

    void setProfile(Bundle bundle);

    int onStartCommand(Intent intent, int flags, int startId);

    void onRevoke();

    void onDestroy();

    void onTaskRemoved(Intent intent);
}
