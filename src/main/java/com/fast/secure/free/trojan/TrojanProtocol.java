/*
 * Runs a trojan-based VPN session inside a VpnService. setProfile and init load the settings.
 * onStartCommand builds the tun interface, then starts tun2socks and the trojan core on a
 * background executor; the core is started in this process unless JNIHelper.useRemoteProcess is
 * set. After a successful start it probes a URL through the local SOCKS5 port, and onResult either
 * sets state 1 or shuts down. The stop broadcast, revocation and onDestroy all tear the tunnel
 * down, and setState guards every state write with a fair lock.
 */
package com.fast.secure.free.trojan;

import static android.os.Build.VERSION.SDK_INT;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.model.ServerInfo;
import app.proxy.auth.Credentials;
import app.vpn.sdk.core.base.config.ProtocolConstants;
import app.vpn.sdk.core.base.exception.InvalidProfileException;
import app.vpn.sdk.core.base.service.ServiceHandle;
import app.vpn.sdk.core.base.service.VpnProtocol;
import app.vpn.sdk.core.trojan.TrojanSettings;
import app.vpn.sdk.core.trojan.test.ConnectionTestCallback;
import app.vpn.sdk.core.trojan.test.ConnectionTester;

import freeport.Freeport;

import okhttp3.Call;
import okhttp3.Request;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

import tun2socks.Tun2socks;
import tun2socks.Tun2socksStartOptions;

/**
 * The class that manages the lifecycle of Trojan connections. It also implements {@link VpnProtocol}
 * to interact with the system, create connections.
 */
@Keep
public class TrojanProtocol implements VpnProtocol, ConnectionTester.Listener {
    /**
     * URL fetched through the tunnel by testConnection to check that it carries traffic.
     */
    public static final String CONNECTION_TEST_URL = "https://www.google.com";
    /**
     * Address given to the tun interface in onStartCommand, with a /30 prefix. The IPv6 address
     * below gets /126.
     */
    public static final String PRIVATE_VLAN4_CLIENT = "172.19.0.1";
    public static final String PRIVATE_VLAN6_CLIENT = "fdfe:dcba:9876::1";
    /**
     * Loopback host that tun2socks uses as its SOCKS5 server and that the connection test connects
     * to.
     */
    public static final String TUN2SOCKS5_SERVER_HOST = "127.0.0.1";
    public static final String TAG = "TrojanProtocol";
    /**
     * Bound to the main looper, so the delayed tests, the timeout watchdogs and the deferred
     * results all run on the main thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public final VpnService mVpnService;
    public final ServiceHandle mProxyService;
    public final String mProtocolAction;
    public final NetworkConnectivityMonitor networkConnectivityMonitor = new NetworkConnectivityMonitor();
    /**
     * A fair lock that serialises state writes in setState, which is reached from both the main
     * thread and executor threads.
     */
    public final Lock lock = new ReentrantLock(true);
    public int mMtu;
    public Set<String> disallowedApps;
    public boolean isDisallowSelf;
    /**
     * True only after a callback registration succeeded, so stopNetworkConnectivityMonitor
     * unregisters only what was actually registered.
     */
    public boolean networkConnectivityMonitorStarted = false;
    /**
     * The one local port written into the server settings and used as the tun2socks SOCKS5 target.
     * The connection test also connects to it.
     */
    public long tun2socksPort;
    /**
     * Elapsed-realtime start of the latest connection test, read by onResult to enforce its
     * minimum delay for failures.
     */
    public long testTimeMillis;


    @Nullable
    public ParcelFileDescriptor pfd;


    /**
     * The task that is performed while the vpn is started
     */
    public static Void startTunnel(TrojanServer server, Tun2socksStartOptions options) {
        // When the core runs in a remote process, only tun2socks is started here.
        if (!JNIHelper.useRemoteProcess)
            JNIHelper.trojan(server.generateTrojanServerJSON());
        Tun2socks.start(options);
        // Returns null only to satisfy Callable<Void> in executeAsync.
        return null;
    }

    public static Object stopTunnel() {
        // Mirrors startTunnel: the in-process core is stopped only when no remote process is used,
        // and tun2socks is always stopped.
        if (!JNIHelper.useRemoteProcess) JNIHelper.stop();
        Tun2socks.stop();
        return null;
    }


    /**
     *
     * @param service          VpnService
     * @param proxyService     ProxyService
     * @param protocolAction   Suffix of the broadcast action that stops this protocol
     */
    public TrojanProtocol(@NonNull VpnService service, @NonNull ServiceHandle proxyService, @NonNull String protocolAction) {
        mVpnService = service;
        mProxyService = proxyService;
        mProtocolAction = protocolAction;

        IntentFilter filter = new IntentFilter();
        // The action is a fixed prefix plus protocolAction, the same string mStopBroadcastReceiver
        // compares. Each protocol instance therefore reacts only to its own stop broadcast.
        filter.addAction("com.fast.secure.free.base.8CA5451F" + protocolAction);

        service.registerReceiver(mStopBroadcastReceiver, filter);

        // In remote-process mode, one local broadcast is sent each time an instance is
        // constructed.
        if (JNIHelper.useRemoteProcess){
            Intent intent = new Intent("com.fast.secure.free.base.BCF11C78");
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(service);
            bManager.sendBroadcast(intent);
        }
    }



    // Set application-based proxy mode
    private void applyApplicationOrientedRule(@NonNull VpnService.Builder builder) {

        // This adds to the set built by setProfile, so setProfile must have run first. Using a set
        // means a package listed in both sources is excluded once.
        disallowedApps.addAll(Arrays.asList(ProtocolConstants.SYSTEM_DISALLOW_APPS));

        if (isDisallowSelf){
            disallowedApps.add(mVpnService.getPackageName());
        }

        for (String packageName : disallowedApps) {
            try {
                builder.addDisallowedApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package has no traffic to exclude: it is skipped, and the
                // remaining apps are still excluded.
            }
        }


    }



    // Runs the callable on its own executor and forces the executor down after the timeout
    private <R> void executeAsync(
            @NonNull final Callable<R> callable,
            @Nullable final ResultCallback<R> resultCallback, int timeoutSecond) {

        // Each call gets a fresh single-thread executor, so tasks from different calls never queue
        // behind one another.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Submit the task and keep its Future
        Future<R> future = executor.submit(callable);

        // Only a non-null callback turns on the wait, the follow-up test and the failure state.
        // shutdown passes null, so its stop task never changes the state.
        if (resultCallback != null) {

            // Wait for the result on the same executor
            executor.submit(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    try {

                        // Mainly using Future::get (long timeout, TimeUnit unit) method
                        future.get(
                                timeoutSecond,
                                TimeUnit.SECONDS);

                        // Once the task has completed within the timeout, the connection test
                        // starts one second later on the main thread.
                        mHandler.postDelayed(
                                () -> testConnection(), 1000

                        );
                    } catch (Exception e) {
                        // A timeout, an interruption or an exception thrown by the task sets state
                        // 3.
                        setState(3);
                    }
                }
            });
        }

        // No new tasks are accepted, the submitted ones still run
        executor.shutdown();

        // Force the pool down if it has not finished after the timeout
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The watchdog fires timeoutSecond seconds after submission, for
                            // example 5000 ms for the start task. If the executor has not
                            // terminated by then, its threads are interrupted.
                            if (!executor.isTerminated()) {
                                // Interrupt the thread pool immediately, so the get () call fails.
                                executor.shutdownNow();
                                if (resultCallback != null) {
                                    setState(3);
                                }
                            }
                        } catch (Exception e) {
                            if (resultCallback != null) {
                                setState(3);
                            }
                        }
                    }
                }, timeoutSecond * 1000);
    }


    private void onTestResult(String url, boolean success, long latency, String message) {
        // Success moves the state to 1. Failure runs the full shutdown.
        if (success) {
            setState(1);
            mVpnService.getString(R.string.connected_to__in__ms, url, String.valueOf(latency));
        } else {
            stop();
            mVpnService.getString(R.string.failed_to_connect_to__, url, message);
        }
    }

    private void setState(final int state) {
        // The unlocked check skips the lock when the state already matches. The check is repeated
        // under the lock, so two callers setting the same value cause only one write.
        if (mProxyService.getState() != state) {
            lock.lock();
            try {
                if (mProxyService.getState() != state) {
                    mProxyService.setState(state);

                }
            } finally {
                lock.unlock();
            }
        }
    }


    /**
     * Order: state 2, stop network tracking, stop the tunnel in the background with a 3-second
     * cap, stop the service, state 3, then remove the foreground notification. The stop task has
     * no callback, so a hung stop is interrupted without touching the state.
     */
    private void shutdown() {

        // Stop the vpn service
        setState(2);

        stopNetworkConnectivityMonitor();

        // Shut down the tunnel within 3 seconds
        executeAsync(
                // Task
                TrojanProtocol::stopTunnel,
                // No result callback
                null,
                // Timeout in seconds
                3);

        // stopSelf does not wait for the asynchronous tunnel stop. onDestroy later stops the
        // tunnel again, synchronously.
        mVpnService.stopSelf();

        setState(3);

        mVpnService.stopForeground(true);
    }




    /**
     * Keeps the VPN's underlying network set to the most recently reported network, so the system
     * knows which link the tunnelled traffic leaves on.
     */
    public class NetworkConnectivityMonitor extends ConnectivityManager.NetworkCallback {
        private NetworkConnectivityMonitor() {
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            // setUnderlyingNetworks needs API 22, so older versions skip it.
            if (SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                mVpnService.setUnderlyingNetworks(new Network[]{network});
            }
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            if (SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                mVpnService.setUnderlyingNetworks(new Network[]{network});
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            if (SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                // Passing null makes the system treat the VPN as using the default network.
                mVpnService.setUnderlyingNetworks(null);
            }
        }
    }

    /**
     * Start tracking the underlying network and hand it to the VPN
     */
    private void startNetworkConnectivityMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mVpnService.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        // On API 23 only, the request drops the validated and captive-portal capabilities, so
        // networks without them still match.
        if (SDK_INT == VERSION_CODES.M) {


            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        }

        // Below API 28 a registerNetworkCallback listener is used; from 28 on, requestNetwork. A
        // SecurityException leaves the started flag false, so no unregister is attempted later.
        try {
            if (SDK_INT < VERSION_CODES.P) {
                connectivityManager.registerNetworkCallback(builder.build(), networkConnectivityMonitor);
            } else {
                connectivityManager.requestNetwork(builder.build(), networkConnectivityMonitor);
            }
            networkConnectivityMonitorStarted = true;
        } catch (SecurityException e) {
        }

    }


    // MARK - LifeCycle

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The start attempt sets state 0 before any interface is built.
        setState(0);

        VpnService.Builder builder = mVpnService.new Builder();

        // Requires setProfile to have run, because this step adds to disallowedApps.
        applyApplicationOrientedRule(builder);

        // Mark the VPN as unmetered
        if (SDK_INT >= VERSION_CODES.Q) builder.setMetered(false);

        // Some tuning options only applied for M and above
        if (SDK_INT >= VERSION_CODES.M) {
            // Check for currently connected networks
            ConnectivityManager connectivityManager = (ConnectivityManager) mVpnService.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // Advertises the currently active network as the underlying one until the monitor
            // starts reporting networks.
            if (activeNetwork != null) builder.setUnderlyingNetworks(new Network[]{activeNetwork});

        }

        TrojanServer trojanServer = TrojanSettings.server;
        // One IPv6 flag from the server decides the IPv6 address, the default IPv6 route and the
        // IPv6 DNS servers below.
        boolean enableIPv6 = trojanServer.getEnableIpv6();
        String appName;
        try {
            // Looks up the app_name string by name. Any failure leaves an empty session label.
            int stringId = mVpnService.getResources().getIdentifier("app_name", "string", mVpnService.getPackageName());
            appName = mVpnService.getString(stringId);
        } catch (Exception e) {
            appName = "";
        }
        builder.setSession(appName);
        builder.setMtu(mMtu);
        // A /30 IPv4 prefix and, when IPv6 is on, a /126 prefix. Each covers four addresses.
        builder.addAddress(PRIVATE_VLAN4_CLIENT, 30);

        if (enableIPv6) {
            builder.addAddress(PRIVATE_VLAN6_CLIENT, 126);
        }


        // Route all traffic through the tunnel
        builder.addRoute("0.0.0.0", 0);
        if (enableIPv6) {
            builder.addRoute("::", 0);
        }


        // IPv4 DNS: Google
        builder.addDnsServer("8.8.8.8");
        builder.addDnsServer("8.8.4.4");
        // Cloudflare DNS
        builder.addDnsServer("1.1.1.1");
        builder.addDnsServer("1.0.0.1");
        if (enableIPv6) {
            // IPv6 DNS: Google
            builder.addDnsServer("2001:4860:4860::8888");
            builder.addDnsServer("2001:4860:4860::8844");
        }



        // establish returns null when the app is not prepared for VPN or its permission was
        // revoked. The service then shuts down and is not restarted.
        pfd = builder.establish();
        if (pfd == null) {
            // If the interface could not be established, stop
            stop();
            return Service.START_NOT_STICKY;
        }
        // detachFd hands the raw descriptor over to tun2socks. Clearing or dropping pfd later no
        // longer closes the tunnel.
        int fd = pfd.detachFd();
        startNetworkConnectivityMonitor();

        // Pick a free local port, falling back to 1081
        long port;
        try {
            port = Freeport.getFreePort();
        } catch (Exception e) {
            port = 1081;
        }
        // The port is narrowed to int for the server settings, and the same value becomes the
        // SOCKS5 target below. For example, a free port of 40000 yields a target of the loopback
        // host with :40000.
        trojanServer.setLocalPort((int) port);

        tun2socksPort = port;

        Tun2socksStartOptions options = new Tun2socksStartOptions();
        options.setTunFd(fd);
        options.setSocks5Server(TUN2SOCKS5_SERVER_HOST + ":" + tun2socksPort);
        options.setEnableIPv6(enableIPv6);
        options.setMTU(mMtu);
        Tun2socks.setLoglevel("none");
        options.setFakeIPRange("");


        // Start trojan and tun2socks in the background, then test the connection
        executeAsync(() -> startTunnel(trojanServer, options), new ResultCallback<Void>() {
        }, 5);


        // START_STICKY asks the system to recreate the service if it is killed. At this point the
        // tunnel is still starting on the executor, with a 5-second limit.
        return Service.START_STICKY;
    }

    /**
     * Stops the service
     */
    private void stop() {
        // The stop broadcast, onRevoke and a failed test or establish all come through here.
        shutdown();
    }

    //Clear the resources at the end of the service life

    @Override
    public void onDestroy() {

        // The state is set to 3 first, then the receiver, the network callback and the tunnel are
        // released in that order.
        setState(3);

        // The receiver is nulled after unregistering so a repeated onDestroy skips it.
        // IllegalArgumentException covers a receiver that was already unregistered.
        if (mStopBroadcastReceiver != null) {
            try {
                mVpnService.unregisterReceiver(this.mStopBroadcastReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mStopBroadcastReceiver = null;

        }

        stopNetworkConnectivityMonitor();

        // The trojan core and tun2socks, which owns the detached fd, stop with the service even
        // when no stop broadcast or revoke came first.
        stopTunnel();

        // Only the reference is cleared, because the descriptor was detached and belongs to
        // tun2socks.
        pfd = null;
    }

    /**
     * Called when the VPN permission is revoked
     */
    @Override
    public void onRevoke() {
        // Revocation runs the same shutdown as the stop broadcast.
        stop();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
    }

    /**
     * 监听广播
     */
    public BroadcastReceiver mStopBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares against the prefix plus mProtocolAction, the exact action registered in the
            // constructor.
            if (("com.fast.secure.free.base.8CA5451F" + mProtocolAction).equals(action)) {
                stop();
            }
        }
    };



    /**
     * Reads the connection profile from the bundle.
     *
     * @param bundle The profile values, stored under fixed keys
     */
    @SneakyThrows
    @Override
    public void setProfile(@NonNull Bundle bundle) {

        // The keys are read below by index, so their order here matters.
        String[] keys = {
                "server", "user", "configStr", "mtu", "disallowedApps", "disallowSelf"
        };

        // Every key must be present. For example, a bundle lacking mtu and disallowSelf throws
        // with exactly those two names, found by removing the bundle's keys from the required set.
        if (!bundle.keySet().containsAll(Arrays.asList(keys))) {
            Set<String> missingKeys = new HashSet<>(Arrays.asList(keys));
            missingKeys.removeAll(bundle.keySet());
            throw new InvalidProfileException("The keys in this profile map must contain " + missingKeys);
        }
        // A value of the wrong type surfaces as ClassCastException and is rethrown as
        // InvalidProfileException; SneakyThrows lets it escape without a throws clause.
        try {
            ServerInfo server = (ServerInfo) bundle.getSerializable(keys[0]);
            Credentials user = (Credentials) bundle.getSerializable(keys[1]);
            String configStr = bundle.getString(keys[2]);
            // mMtu, disallowedApps and isDisallowSelf are kept for the next onStartCommand. The
            // app list is copied into a new HashSet.
            mMtu = bundle.getInt(keys[3]);
            disallowedApps = new HashSet<>(bundle.getStringArrayList(keys[4]));
            isDisallowSelf = bundle.getBoolean(keys[5]);
            TrojanSettings.applyProfile(server, user, configStr);
        } catch (ClassCastException ex) {
            throw new InvalidProfileException(ex);
        }
    }


    /**
     * Loads the saved trojan settings.
     *
     * @param preferences The stored settings
     */
    @Override
    public void init(SharedPreferences preferences) {
        Context context = mVpnService.getApplicationContext();

        // Passes the application context, so the settings do not hold on to the service itself.
        TrojanSettings.init(context, preferences);
    }


    /**
     * This interface has no methods. executeAsync only checks whether one was passed, and a
     * non-null instance turns on the wait, the connection test and the failure state.
     */
    public interface ResultCallback<R> {
    }

    @Override
    public void onResult(String url, boolean success, long latency, String message) {


        // A failed test is reported no sooner than 10 seconds after it started
        long elapsed = SystemClock.elapsedRealtime() - testTimeMillis;
        // For example, a failure 3 s after the test started (elapsed 3000 ms) is delivered 7000 ms
        // later, while a failure at 12 s is delivered at once. Successes are never delayed.
        long timeoutMillis = TimeUnit.SECONDS.toMillis(10);
        if (success) {
            onTestResult(url, success, latency, message);
        } else {
            if (elapsed < timeoutMillis) {
                mHandler.postDelayed(
                        () -> onTestResult(url, success, latency, message),
                        (timeoutMillis - elapsed)
                );
            } else {
                onTestResult(url, success, latency, message);
            }
        }
    }

    private void stopNetworkConnectivityMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mVpnService.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        try {
            // Unregisters only after a successful registration and then clears the flag. Any
            // exception is swallowed, and in that case the flag stays true.
            if (networkConnectivityMonitorStarted) {
                connectivityManager.unregisterNetworkCallback(networkConnectivityMonitor);
                networkConnectivityMonitorStarted = false;
            }
        } catch (Exception e) {

        }
    }

    public boolean protect(int fd) {
        // A socket protected this way bypasses the tunnel, so its traffic goes straight to the
        // underlying network.
        return mVpnService.protect(fd);
    }


    private void testConnection() {
        // The request goes through the local SOCKS5 port and so through the running tunnel. This
        // object is passed as the listener that receives the result.
        ConnectionTester tester = new ConnectionTester(TUN2SOCKS5_SERVER_HOST, tun2socksPort, this);
        Request.Builder builder = new Request.Builder();
        builder.url(CONNECTION_TEST_URL);
        builder.method("GET", null);
        Request request = builder.build();
        long start = SystemClock.elapsedRealtime();
        // onResult measures its 10-second minimum from this time, set before a quick failure can
        // come back.
        testTimeMillis = start;
        Call call = tester.client.newCall(request);
        // The call is enqueued asynchronously. The callback gets the same start time recorded
        // above, so latency and the onResult delay use one reference.
        call.enqueue(new ConnectionTestCallback(tester, CONNECTION_TEST_URL, start));
    }



}
