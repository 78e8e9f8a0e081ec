package app.service;

import android.text.TextUtils;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import app.prefs.store.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts the VPN service once the token is set, or on the eighth run at the latest, then stops the
 * timer.
 */
public class ConnectCheckTask extends TimerTask {

    public final ProxyManagerImpl manager;
    public final Timer timer;

    public ConnectCheckTask(ProxyManagerImpl manager, Timer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        manager.state.pingCount.incrementAndGet();
        String token = AppPrefs.getToken();

        if (manager.state.pingCount.get() < 8 && TextUtils.isEmpty(token)) {
            return;
        }

        manager.handler.post(() -> {
            manager.startVpnService();
        });

        // pingCount is not reset here, so a later task on the same state continues from the
        // current count.
        timer.cancel();
        timer.purge();
    }
}
