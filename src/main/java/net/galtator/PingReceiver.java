/*
 * Starts a ping round when it receives one specific broadcast action. The selected city code must
 * be "default_city", the ping switch preference must read 1, and no VPN may be active. It gathers
 * the unique server IPs, resolves them and stops any earlier round's executor. It then queues, on
 * a fresh single-thread executor, a ping task followed by a result handler for each address.
 * Results flow into a new PingResultCollector, which PingManager saves and reports at the last
 * address.
 */
package net.galtator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.model.ServerInfo;
import app.prefs.store.AppPrefs;
import app.serverlist.ServerSelector;

import lib.device.info.helper.system.support.tools.DeviceUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fast.secure.free.base.865C4E69".equals(action)) {
            String cityCode = ServerSelector.getCityCode();
            if (("default_city".equals(cityCode)) && (AppPrefs.getPingSwitch(1) == 1) && !DeviceUtils.isVpnActive(context)) {

                PingResultCollector resultCollector = new PingResultCollector(context);

                List<ServerInfo> servers = ServerSelector.getAllServers();

                ArrayList<String> ips = new ArrayList<>();

                resultCollector.results.clear();

                // Removes duplicates while keeping first-seen order: IPs A, B, A become A, B.
                for (ServerInfo serverData : servers) {
                    if (!ips.contains(serverData.getIp())) {
                        ips.add(serverData.getIp());
                    }
                }

                PingManager pingManager = new PingManager();

                pingManager.hostNames = ips;
                pingManager.attempts = 2;

                try {
                    if (pingManager.addresses == null) {
                        pingManager.addresses = new ArrayList<>();

                        // A single name that fails to resolve throws UnknownHostException and ends
                        // the whole round before any ping runs.
                        for (String hostName : pingManager.hostNames)
                            pingManager.addresses.add(InetAddress.getByName(hostName));
                    }
                } catch (UnknownHostException e) {
                    return;
                }

                if (pingManager.addresses == null) {
                    new NullPointerException("Address is null");
                    return;
                }

                // shutdownNow interrupts the earlier round and drops its queued tasks, so that
                // round's final handler, with its save and notify, may never run.
                if (PingManager.executor != null) {
                    PingManager.executor.shutdownNow();
                }

                pingManager.stopped = false;

                // One thread runs tasks strictly in order, so each handler runs after its own ping
                // and the last index is handled last.
                PingManager.executor = Executors.newSingleThreadExecutor();

                List<PingResult> results = new ArrayList<>();

                int count = pingManager.addresses.size();
                PingObserver observer = resultCollector;

                for (int i = 0; i < count; i++) {
                    InetAddress ia = pingManager.addresses.get(i);

                    // Tasks are queued in pairs, ping then handler: P0, H0, P1, H1, and so on.
                    final Future f = PingManager.executor.submit(pingManager.new PingCallable(ia));

                    final int index = i;

                    PingManager.executor.submit(() ->
                            pingManager.handlePingResult(f, results, observer, index));
                }

                // Queued tasks still run to the end; the executor just takes no new ones.
                PingManager.executor.shutdown();
            }
        }
    }
}
