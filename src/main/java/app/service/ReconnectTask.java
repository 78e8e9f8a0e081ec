/*
 * Timer task that counts attempts. Once the manager's context holder is present, or on the eighth
 * run at the latest, it posts startVpnService to the manager's handler, resets the count and stops
 * the timer.
 */
package app.service;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import app.serverlist.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectTask extends TimerTask {

    public final ProxyManagerImpl manager;
    public final Timer timer;

    public ReconnectTask(ProxyManagerImpl manager, Timer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        manager.state.reconnectCount.incrementAndGet();

        // Below 8 attempts, wait until the server info is present
        if (manager.state.reconnectCount.get() < 8) {
            if (manager.contextHolder == null
                    || AppUtils.requireNonNull(manager.contextHolder.context, "connected") == null) {
                return;
            }
        }

        manager.handler.post(() -> {
            manager.startVpnService();
        });

        // Resetting lets a later reconnect timer count from zero again. cancel ends the timer
        // after this run.
        manager.state.reconnectCount.set(0);
        timer.cancel();
        timer.purge();
    }
}
