/*
 * Owns the VPN session. onStartCommand looks up the config for the intent's action in
 * ServerCatalog, replaces any running protocol with a new TrojanProtocol, gives it a profile
 * bundle with the chosen server, credentials and app exclusions, and hands the start command on.
 * setState, the ServiceHandle method, tracks failed attempts, keeps the foreground notification
 * current and relays each state to the listeners. The static running field lets stop(Context)
 * reach the live instance.
 */
package net.proxy.sdk.core.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.fast.secure.free.facade.R;
import com.fast.secure.free.trojan.TrojanProtocol;

import app.core.model.ServerInfo;
import app.prefs.KVHelper;
import app.serverlist.AppUtils;
import app.serverlist.ServerSelector;
import app.vpn.sdk.core.base.service.ServiceHandle;
import app.vpn.sdk.core.base.service.VpnProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN service: runs the protocol the start intent's action names (a protocol of
 * ServerCatalog; all of them are trojan here) and reports its states to the listeners:
 * 0 connecting, 1 connected, 2 disconnecting, 3 disconnected or failed.
 */
public class TunnelService extends VpnService implements ServiceHandle {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "vpn_state";
    public static final String[] STATE_NAMES = {"connecting", "connected", "disconnecting", "disconnected"};
    /**
     * The created service, for stop(Context).
     */
    public static volatile TunnelService running;

    public final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    public volatile int state = 3;
    /**
     * Starts that ended in state 3 without reaching state 1.
     */
    public int failCount;
    /**
     * Null between sessions; endProtocol clears it before destroying the old protocol.
     */
    public VpnProtocol protocol;
    /**
     * True from a protocol's start until it reaches state 1 or fails.
     */
    public boolean attempting;

    /**
     * Stops the service; Android ends it, and with it the protocol, once nothing is bound. The
     * notification is removed at once.
     */
    public static void stop(Context context) {
        TunnelService service = running;
        if (service != null) {
            service.updateNotification(false);
            context.stopService(new Intent(context, service.getClass()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set on create and cleared in onDestroy only while it still points at this instance.
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or an action with no catalog entry ends in state
        // 3 with no protocol started.
        String action = intent == null ? null : intent.getAction();
        String configStr = action == null ? null : ServerCatalog.instance.configs.get(action);
        if (configStr == null) {
            setState(3);
            return START_NOT_STICKY;
        }
        // Any earlier protocol is destroyed before the new one is built, so two never run at once.
        endProtocol();
        // The action is the protocol's stop-broadcast token; the time lets the next start switch
        // protocol within 10 minutes.
        SharedPreferences prefs = ((KVHelper) KVHelper.getInstance()).preferences;
        prefs.edit().putString("CBBBFFE3", action).putLong("8BD41339", System.currentTimeMillis()).apply();
        protocol = new TrojanProtocol(this, this, action);
        try {
            protocol.init(prefs);
            Bundle profile = new Bundle();
            profile.putSerializable("server", selectServer());
            profile.putSerializable("user", AppUtils.buildCredentials());
            profile.putString("configStr", configStr);
            profile.putInt("mtu", 1500);
            // The stored set is copied into an ArrayList because Bundle takes string lists only as
            // ArrayList.
            profile.putStringArrayList("disallowedApps", new ArrayList<>(AppUtils.getStoredSet()));
            profile.putBoolean("disallowSelf", true);
            protocol.setProfile(profile);
        } catch (Exception e) {
            // Any failure while building the profile destroys the new protocol and reports state 3
            // instead of starting.
            endProtocol();
            setState(3);
            return START_NOT_STICKY;
        }
        // Set just before the hand-off, so a later state 3 without a state 1 counts as one
        // failure.
        attempting = true;
        return protocol.onStartCommand(intent, flags, startId);
    }

    /**
     * The selected city's server from the list the server mode names, as ProxyManagerImpl looks
     * it up; the fallback server when the lists are empty.
     */
    public ServerInfo selectServer() {
        String cityCode = ServerSelector.getCityCode();
        int mode = ServerSelector.getServerMode();
        // Modes 2 and 3 pick the store or the cache only when stored entries exist; any other
        // mode, or no entries, uses the general lookup, so mode 3 with an empty store goes to
        // findServer.
        boolean stored = AppUtils.hasStoredEntries();
        ServerInfo server;
        if (stored && mode == 2) {
            server = ServerSelector.findServerInStore(cityCode);
        } else if (stored && mode == 3) {
            server = ServerSelector.findServerInCache(cityCode);
        } else {
            server = ServerSelector.findServer(cityCode);
        }
        return server != null ? server : ServerSelector.fallbackServer();
    }

    public void endProtocol() {
        // The field is cleared before onDestroy runs, so a call back into this service during
        // teardown sees no protocol.
        VpnProtocol ended = protocol;
        protocol = null;
        if (ended != null) {
            ended.onDestroy();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
        // Reaching 1 ends the attempt as a success; 3 while attempting ends it as a failure and
        // raises failCount. Other states leave attempting unchanged.
        if (state == 1) {
            attempting = false;
        } else if (state == 3 && attempting) {
            attempting = false;
            failCount++;
        }
        // Only states 0 and 1 show or refresh the notification; 2 and 3 leave it as it is.
        if (state == 0 || state == 1) {
            updateNotification(true);
        }
        String msg = state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "";
        // The copy-on-write list lets listeners remove themselves during this loop without an
        // exception.
        for (VpnStateListener listener : listeners) {
            listener.onStateChanged(state, msg);
        }
    }

    public void removeListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows or refreshes the foreground notification of the current state when show is true and
     * "open_notification" is on (the default); removes it otherwise.
     */
    public void updateNotification(boolean show) {
        SharedPreferences vpnPrefs = app.util.AppUtils.getVpnPrefs(this);
        // With the setting off, the next state change removes the notification instead of showing
        // it.
        if (!show || !vpnPrefs.getBoolean("open_notification", true)) {
            stopForeground(true);
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.vpn_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(getString(state == 1 ? R.string.connected : R.string.vpn_state_connecting))
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onRevoke() {
        // A running protocol handles the revoke itself; the default VpnService handling runs only
        // when there is none.
        if (protocol != null) {
            protocol.onRevoke();
        } else {
            super.onRevoke();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (protocol != null) {
            protocol.onTaskRemoved(rootIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // The protocol is destroyed with the service, so stopping the service always ends the
        // tunnel.
        endProtocol();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * What binding with the service's own action returns.
     */
    public abstract class TunnelBinder extends Binder {
        public abstract TunnelService getService();
    }
}
