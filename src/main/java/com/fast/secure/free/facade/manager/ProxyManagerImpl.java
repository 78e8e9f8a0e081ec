/*
 * Drives VPN connect and disconnect for one AppCompatActivity and follows its lifecycle. The
 * constructor binds the tunnel service, registers two activity-result launchers and a local
 * broadcast receiver, and copies the configured validator providers into the shared
 * ValidatorRegistry. A request goes through refreshConnection, which waits for the binding,
 * throttles, runs validators, then either shows a disconnect dialog or resolves the server, asks
 * VpnService.prepare for consent and continues through connectOrWait to startVpnService. Status
 * reports come back through onStateChanged, which records them in ConnectionState, retries once
 * and posts results to the StateCallback on the main-thread handler. onDestroy stops the service,
 * unregisters the receiver and unbinds.
 */
package com.fast.secure.free.facade.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fast.secure.free.facade.R;
import com.fast.secure.free.facade.util.AutoDisconnectManager;
import com.fast.secure.free.facade.util.ProtocolAlgorithm;
import com.fast.secure.free.facade.util.interceptors.Validator;

import app.context.ContextHolder;
import app.core.model.ServerInfo;
import net.proxy.sdk.core.api.manager.ProxyManager;
import net.proxy.sdk.core.api.provider.ValueProvider;
import net.proxy.sdk.core.service.ActivityTracker;
import net.proxy.sdk.core.service.ServerCatalog;
import net.proxy.sdk.core.service.StateCallback;
import net.proxy.sdk.core.service.TunnelService;
import net.proxy.sdk.core.service.VpnStateListener;
import app.model.ProxyEntry;
import app.service.ConnectCheckTask;
import app.service.ConnectionState;
import app.service.ReconnectTask;
import app.serverlist.AppUtils;
import app.serverlist.CancelOnClickListener;
import app.serverlist.ChainedCancelListener;
import app.serverlist.ServerSelector;
import app.serverlist.ThrottleGate;
import app.serverlist.Tuple;
import app.serverlist.filter.BooleanResult;
import app.serverlist.filter.ValidatorRegistry;
import app.prefs.KVHelper;
import app.prefs.store.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connects and disconnects the VPN service for an activity, running the configured
 * validators before connecting.
 */
public class ProxyManagerImpl implements DefaultLifecycleObserver, VpnStateListener, ProxyManager {
    public final AppCompatActivity activity;
    public final Class<? extends TunnelService> serviceClass;
    public final ActivityResultLauncher<Intent> startLauncher;
    public final ActivityResultLauncher<Intent> prepareLauncher;
    public final Handler handler;
    public final StateCallback stateCallback;
    public final ProtocolAlgorithm protocol;
    /**
     * Obtained from ConnectionState.getInstance; every status read and write in this class, and
     * the counters and flags below, go through this object.
     */
    public final ConnectionState state = ConnectionState.getInstance();
    /**
     * Key passed to ThrottleGate.isThrottled in refreshConnection, so the throttle is keyed per
     * manager instance.
     */
    public final String instanceId = UUID.randomUUID().toString();
    /**
     * tunnelService is replaced on every connect callback, while serviceBound records whether this
     * manager is in the service's listener list.
     */
    public TunnelService tunnelService;
    public boolean serviceBound = false;
    /**
     * Sent as an extra on each start whose action is "2" and then flipped, so successive such
     * starts send false, true, false and so on.
     */
    public boolean nextOpenFlag = false;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TunnelService.TunnelBinder binder = (TunnelService.TunnelBinder) service;
            tunnelService = binder.getService();
            // A repeated connect callback still refreshes tunnelService but does not add this
            // manager to the listeners a second time.
            if (serviceBound) {
                return;
            }
            tunnelService.listeners.add(ProxyManagerImpl.this);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Removal needs both a service and a prior registration; tunnelService is cleared in
            // either case so later null checks treat the service as gone.
            if (null != tunnelService && serviceBound) {
                tunnelService.removeListener(ProxyManagerImpl.this);
                serviceBound = false;
            }
            tunnelService = null;
        }
    };

    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an action is dropped here because switching on a null String
            // throws NullPointerException.
            if (null == intent.getAction())
                return;
            switch (intent.getAction()) {
                case "action_notification_cancel":
                    TunnelService.stop(context);
                    break;
                case "action_notification_open":
                    if (null != tunnelService) {
                        // The notification is refreshed only while the last status is 0 or 1, the
                        // same pair isActive treats as active.
                        int status = state.getLastStatus();
                        if (status == 0 || status == 1)
                            tunnelService.updateNotification(true);
                    }
                    break;
            }
        }
    };
    public final ValidatorRegistry validatorRegistry;
    public final ContextHolder contextHolder;

    public ProxyManagerImpl(ProxyManagerConfig config) {
        super();
        activity = config.activity;
        serviceClass = config.serviceClass;
        stateCallback = config.listener;
        contextHolder = config.contextHolder;
        // The handler runs on the main looper, so message 30503 and every posted callback execute
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper(), new MessageHandler());

        SharedPreferences pref = ((KVHelper) KVHelper.getInstance()).preferences;
        // When the key has never been written, the flag reads true; connectOrWait consumes it and
        // writes false back to the preferences.
        boolean firstStart = pref.getBoolean("CAAC4A75", true);
        state.started.set(firstStart);

        // A new counter in each constructor gives the two launchers the keys ending #0 and #1, so
        // their registry keys differ from each other.
        AtomicInteger requestCounter = new AtomicInteger();
        // startLauncher serves launchIntent for any screen; its result arrives in onLaunchResult.
        startLauncher = config.activity.getActivityResultRegistry()
                .register("q_activity_rq#" + requestCounter.getAndIncrement(),
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onLaunchResult);
        // prepareLauncher only launches the consent intent returned by VpnService.prepare; its
        // result arrives in onPrepareResult.
        prepareLauncher = config.activity.getActivityResultRegistry()
                .register("q_activity_rq#" + requestCounter.getAndIncrement(),
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onPrepareResult);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_notification_cancel");
        filter.addAction("action_notification_open");
        // Through LocalBroadcastManager only in-process broadcasts sent by the same manager reach
        // the receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, filter);

        Intent intent = new Intent(activity, serviceClass);
        intent.setAction("com.fast.secure.free.base.2AB86BEB");
        // Binding is asynchronous, so tunnelService stays null and serviceBound false until
        // onServiceConnected runs; refreshConnection retries until then.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Observing the lifecycle is what makes onResume and onDestroy run; onDestroy removes the
        // observer again.
        config.activity.getLifecycle().addObserver(this);

        protocol = new ProtocolAlgorithm(config.activity, serviceClass);

        validatorRegistry = ValidatorRegistry.getInstance();
        // Providers are keyed by validator class name, which runValidators later loads by
        // reflection; a class listed twice keeps only its last provider, and entries already in
        // the shared registry remain.
        for (Tuple<Class<? extends Validator>, ValueProvider<BooleanResult>> pair : config.validators) {
            validatorRegistry.providers.put(pair.first.getName(), pair.second);
        }
    }

    // Launches an intent whose result is handled by onLaunchResult.
    @Override
    public void launchIntent(Intent intent) {
        startLauncher.launch(intent);
    }

    @Override
    public void onConnectRequest() {
        // Both connecting and offering to disconnect go through refreshConnection, which picks by
        // the current status.
        refreshConnection();
    }

    // Broadcast the stop action to the targets.
    public final void broadcastDisconnect() {
        // Nothing is sent unless the status is 0 or 1, so disconnect calls after the service has
        // stopped do nothing.
        if (!isActive())
            return;

        // The action ends with the last started protocol, and setPackage limits delivery to this
        // app's package.
        Intent intent = new Intent("com.fast.secure.free.base.8CA5451F" + AppUtils.getLastProtocol());
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * Status 1 leads to the disconnect dialog, status 0 is ignored, and any other status starts a
     * connect.
     */
    public final void refreshConnection() {
        if (!serviceBound) {
            // Removing a pending 30503 first keeps at most one retry queued, so rapid calls before
            // binding collapse into a single refresh 500 ms after the last one.
            handler.removeMessages(30503);
            handler.sendEmptyMessageDelayed(30503, 500);
            return;
        }

        int status = state.getLastStatus();
        // Status 0 returns before the throttle and the validators, so such a request has no effect
        // at all.
        if (status == 0)
            return;

        // Prevent users to click too fast.
        if (ThrottleGate.isThrottled(instanceId, 1000)) {
            return;
        }

        // Run the configured validators
        if (!runValidators())
            return;

        // The status is read again rather than reusing the earlier value, so a change made while
        // the validators ran is seen.
        boolean connected = state.getLastStatus() == 1;
        if (connected) { // User initiate to disconnect
            // The click handler checks status 1 again at click time, since the connection may have
            // changed while the dialog was open; notifyState(2) posts state 2 and stops the
            // service before the broadcast.
            View.OnClickListener onDisconnect = v -> {
                if (ConnectionState.getInstance().getLastStatus() == 1) {
                    notifyState(2);
                    broadcastDisconnect();
                }
            };
            int themeAttr = R.attr.disconnectDialogTheme;
            int themeRes = R.style.DisconnectDialogTheme;
            TypedValue value = new TypedValue();
            // The dialog theme comes from the activity theme's disconnectDialogTheme attribute
            // when it resolves, otherwise from the bundled DisconnectDialogTheme; each color and
            // drawable below is resolved against that theme with a bundled fallback.
            if (activity.getTheme().resolveAttribute(themeAttr, value, true)) {
                themeRes = value.resourceId;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_disconnect_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
            view.setBackgroundColor(ContextCompat.getColor(activity,
                    AppUtils.resolveStyledRes(activity, R.attr.disconnect_dialog_bg, themeRes,
                            R.color.colorDisconnectDialogBg)));
            int buttonBg = AppUtils.resolveStyledRes(activity, R.attr.disconnect_dialog_btn_bg, themeRes,
                    R.drawable.bg_disconn_btn);
            int textColor = ContextCompat.getColor(activity,
                    AppUtils.resolveStyledRes(activity, R.attr.disconnect_dialog_text, themeRes,
                            R.color.colorDisconnectDialogText));
            TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
            // The cancel button's listener gets only the dialog, while the disconnect button's
            // listener also gets onDisconnect.
            cancelButton.setOnClickListener(new CancelOnClickListener(dialog));
            cancelButton.setTextColor(textColor);
            cancelButton.setBackgroundResource(buttonBg);
            ((TextView) view.findViewById(R.id.disconnect_desc)).setTextColor(textColor);
            TextView disconnectButton = (TextView) view.findViewById(R.id.disconnect_button);
            disconnectButton.setBackgroundResource(buttonBg);
            disconnectButton.setTextColor(ContextCompat.getColor(activity,
                    AppUtils.resolveStyledRes(activity, R.attr.disconnect_dialog_ok, themeRes,
                            R.color.colorDisconnectDialogText)));
            disconnectButton.setOnClickListener(new ChainedCancelListener(dialog, onDisconnect));
            int borderColor = ContextCompat.getColor(activity,
                    AppUtils.resolveStyledRes(activity, R.attr.disconnect_dialog_border, themeRes,
                            R.color.colorDisconnectDialogBorder));
            View borderTop = view.findViewById(R.id.disconnect_border_top);
            View borderCenter = view.findViewById(R.id.disconnect_border_center);
            borderTop.setBackgroundColor(borderColor);
            borderCenter.setBackgroundColor(borderColor);
            dialog.show();
            // Dismiss the dialog together with the activity.
            activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    dialog.dismiss();
                }
            });
        } else { // User initiate to connect
            // Fall back to automatic selection if the selected city has no usable server
            try {
                String selectedCity = ServerSelector.getCityCode();
                if (!"default_city".equals(selectedCity)) { // Specify a City
                    int mode = ServerSelector.getServerMode();
                    // Without stored entries, modes 2 and 3 both fall through to findServer.
                    boolean hasCache = AppUtils.hasStoredEntries();
                    ServerInfo server = null;
                    if (hasCache && mode == 2) { // Search server from store
                        server = ServerSelector.findServerInStore(selectedCity);
                    } else if (hasCache && mode == 3) { // Search server from cache
                        server = ServerSelector.findServerInCache(selectedCity);
                    } else {
                        server = ServerSelector.findServer(selectedCity);
                    }
                    if (null != server) {
                        // The first cached ping whose identifier equals the server IP is copied
                        // onto the server; with no match the server's ping time is left unchanged.
                        String ip = server.getIp();
                        List<ProxyEntry> entries = ServerSelector.getCachedPings();
                        for (ProxyEntry entry : entries) {
                            if (ip.equals(entry.identifier)) {
                                server.setPingTime(entry.pingTime);
                                break;
                            }
                        }
                    }

                    // Missing, moved or overloaded server.
                    if (null == server
                            || !server.getCityCode().equals(selectedCity)
                            || server.getCount() > 245) {
                        // Any of the three conditions resets the selection to defaults; for
                        // example a server count of 246 is above 245 and resets it, while 245 does
                        // not. The new mode is 1 without stored entries and 2 with them, and the
                        // location callback is posted to the main thread.
                        ServerSelector.setSavedServerLabel("Auto Select");
                        ServerSelector.setSavedCountry("default_country");
                        ServerSelector.setCityCode("default_city");
                        ServerSelector.setServerMode(!hasCache ? 1 : 2);
                        if (null != stateCallback) {
                            handler.post(stateCallback::onLocationChanged);
                        }
                    }
                }
            } catch (Exception ignore) {
            }
            // An exception anywhere in the lookup is swallowed, so the connect attempt goes on; a
            // status of 0 or 1 ends the request here, before any callback.
            if (isActive()) {
                return;
            }

            if (null != stateCallback) { // Notify state changing via callback
                handler.post(() -> stateCallback.onConnecting());
            }

            // The service notification is refreshed as soon as connecting begins, if the service
            // is bound.
            if (null != tunnelService) {
                tunnelService.updateNotification(true);
            }

            // Only statuses -1 and 3 go on to the consent and start steps; for example 2 or 4 stop
            // here.
            if (state.getLastStatus() != -1 && state.getLastStatus() != 3) {
                return;
            }
            Intent intent;
            try {
                intent = VpnService.prepare(activity); // A required step before connecting to VPN
            } catch (IllegalStateException e) {
                // IllegalStateException shows the lockdown message and any other exception the
                // general one; both toasts are posted to the main handler and end the attempt.
                handler.post(() -> Toast.makeText(activity, R.string.facade_vpn_not_supported_during_lockdown, Toast.LENGTH_LONG).show());
                return;
            } catch (Exception e) {
                handler.post(() -> Toast.makeText(activity, R.string.facade_vpn_not_supported, Toast.LENGTH_SHORT).show());
                return;
            }
            // A non-null intent means the user must first grant VPN consent, and the flow
            // continues in onPrepareResult; null means consent is already held, so connecting
            // proceeds at once.
            if (null != intent) {
                prepareLauncher.launch(intent);
            } else {
                connectOrWait();
            }
        }
    }

    public final boolean isActive() {
        // refreshConnection, broadcastDisconnect and onLaunchResult all branch on this check.
        return 1 == state.getLastStatus() || 0 == state.getLastStatus();
    }

    /**
     * Walks every registered provider, creates each validator by class name on first use and
     * caches it in registry.validators, and returns false at the first validate() that fails. A
     * class that cannot be loaded or built is skipped, and an empty registry returns true.
     */
    public final boolean runValidators() {
        ValidatorRegistry registry = this.validatorRegistry;
        for (Map.Entry<String, ValueProvider<BooleanResult>> entry : registry.providers.entrySet()) {
            String key = entry.getKey();
            Validator validator = registry.validators.get(key);
            if (validator == null) {
                Class<? extends Validator> validatorClass = null;
                try {
                    // asSubclass rejects names that are not Validator subclasses; the Throwable
                    // catch covers both a missing class and a ClassCastException.
                    validatorClass = Class.forName(key).asSubclass(Validator.class);
                } catch (Throwable ignore) {
                }
                if (validatorClass != null) {
                    try {
                        // The validator needs a constructor taking one Context; if lookup or
                        // construction throws, nothing is cached and the same attempt repeats on
                        // the next call.
                        validator = validatorClass.getDeclaredConstructor(Context.class).newInstance(activity);
                        registry.validators.put(key, validator);
                    } catch (Throwable ignore) {
                    }
                }
            }
            if (validator == null) {
                continue;
            }
            // On each call the cached validator is pointed at this manager and its data is
            // refreshed from the provider, or set to null when the provider is null.
            validator.proxyManager = this;
            validator.data = entry.getValue() != null ? entry.getValue().get() : null;
            if (!validator.validate()) {
                return false;
            }
        }
        return true;
    }

    public final void startVpnService() {
        Intent intent = new Intent(activity, serviceClass);

        SharedPreferences pref = ((KVHelper) KVHelper.getInstance()).preferences;
        String action = pref.getString("C9136B4E", "0");
        // A stored value other than "0" or empty overrides protocol selection and becomes the
        // action; the two listed composite values are split, so "2,1" gives action "2" and the
        // extra 1.
        if (!"0".equals(action) && !TextUtils.isEmpty(action)) {
            if ("2,0".equals(action) || "2,1".equals(action)) {
                String[] parts = action.split(",");
                action = parts[0];
                intent.putExtra("org.yoobool.ovpn.323DF7CD", Integer.parseInt(parts[1]));
            }
        } else {
            // Only protocols with a catalog config are kept, in the returned order. Within 10
            // minutes of the stored time and with more than one left, the entry equal to the
            // last started protocol is dropped. Example: [a, b], 4 minutes, last a picks b.
            List<String> protocols = AppUtils.getProtocols();
            Set<String> available = ServerCatalog.instance.configs.keySet();
            protocols.retainAll(available);
            if (!protocols.isEmpty()) {
                // Switching protocol per 10 mins
                String lastProtocol = AppUtils.getLastProtocol();
                // An unset timestamp reads 0, so the elapsed time is far above 10 minutes and no
                // protocol is dropped.
                long ts = pref.getLong("8BD41339", 0);
                if (protocols.size() > 1 && System.currentTimeMillis() - ts < TimeUnit.MINUTES.toMillis(10))
                    protocols.remove(lastProtocol);
                action = protocols.get(0);
            } else {
                // When no protocol has a catalog config, action "1" is used.
                action = "1";
            }
        }

        if ("2".equals(action)) {
            intent.putExtra("org.yoobool.ovpn.C61EC9A5", nextOpenFlag);
            nextOpenFlag = !nextOpenFlag;
        }

        intent.setAction(action);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // less than S
            // Below Android 12 the service is started in the foreground with the intent; from S
            // on, the intent is posted to the main thread and handed straight to the bound
            // service's onStartCommand with flags and startId of -1, which needs tunnelService to
            // be bound by then.
            ContextCompat.startForegroundService(activity, intent);
        } else {
            handler.post(() -> {
                tunnelService.onStartCommand(intent, -1, -1);
            });
        }
    }

    /**
     * Cached items, a reached daily limit or a loaded "connected" placement start the service at
     * once, and so does the app's first start. Afterwards, with none of those, the placement is
     * preloaded and ReconnectTask runs every 1000 ms after 1000 ms.
     */
    public final void connectOrWait() {
        if (AppUtils.hasStoredEntries()) {
            startVpnService();
        } else if (null != contextHolder && AppUtils.isDailyLimitReached()) {
            startVpnService();
        } else if (null != contextHolder && AppUtils.getLoadedAd(contextHolder.context, "connected") != null) {
            startVpnService();
        } else {
            if (!state.started.get()) {
                // Preloading is posted to the main handler, while ReconnectTask runs on the
                // Timer's own background thread and is given this manager and that timer.
                handler.post(() -> {
                    if (null != contextHolder)
                        AppUtils.preloadPlacement(contextHolder.context, "connected");
                });
                Timer timer = new Timer();
                timer.schedule(new ReconnectTask(this, timer), 1000, 1000);
            } else {
                startVpnService();
            }
        }

        // The first-start flag is cleared after any first call, whichever branch ran, so later
        // connects, in this launch or the next, wait for the "connected" placement.
        if (state.started.get()) {
            SharedPreferences pref = ((KVHelper) KVHelper.getInstance()).preferences;
            pref.edit().putBoolean("CAAC4A75", false).apply();
            state.started.set(false);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Stop service on Activity be killed.
        TunnelService.stop(activity);
        // Teardown releases what the constructor set up: the receiver, the service listener (only
        // if onServiceConnected added it) and the binding, and it also cancels any auto-disconnect
        // schedule.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        AutoDisconnectManager.cancel();
        if (null != tunnelService && serviceBound) {
            tunnelService.removeListener(this);
            serviceBound = false;
        }
        activity.unbindService(serviceConnection);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        ActivityTracker tracker = ActivityTracker.getInstance();
        // getAndSet(false) is evaluated first, so the pending flag is consumed on every resume;
        // the check then needs more than one minute since tracker.lastBackgroundTime, e.g. 90 s
        // triggers onResumeCheck and 40 s does not.
        boolean runCheck = tracker.pendingCheck.getAndSet(false)
                && tracker.lastBackgroundTime > 0
                && SystemClock.elapsedRealtime() - tracker.lastBackgroundTime > TimeUnit.MINUTES.toMillis(1);
        if (runCheck && null != stateCallback) {
            stateCallback.onResumeCheck();
        }
    }

    @Override
    public void onStopRequested() {
        // Posts state 1 and stops the service through notifyState, then broadcasts the stop
        // action.
        notifyState(1);
        broadcastDisconnect();
    }

    @Override
    public void onStateChanged(int currState, String detailMsg) {
        // getAndSet stores the new status and returns the previous one; only previous values 0, 1
        // or 3 are copied into lastCode, so lastCode keeps the most recent of those.
        int lastState = state.lastStatus.getAndSet(currState);
        if (lastState == 0 || lastState == 1 || lastState == 3)
            state.lastCode.set(lastState); // Remember the last state.

        // For statuses -1 and 3 with lastCode 0 there is exactly one retry: connectCount becomes 1
        // and the service starts again, then 2, which posts state 3, stops the service and resets
        // the count to 0.
        if (currState == -1 || currState == 3) {
            if (state.lastCode.get() == 0) {
                // Don't try and connect too many times.
                state.connectCount.incrementAndGet();
                if (state.connectCount.get() < 2) {
                    startVpnService();
                } else {
                    state.failCount.set(tunnelService.failCount); // Synchronize the record.
                    if (null != stateCallback) {
                        handler.post(() -> stateCallback.onStateChange(3));
                    }
                    TunnelService.stop(activity.getApplicationContext());
                    state.connectCount.set(0);
                }
            } else {
                // Otherwise the stopped flag, set by onLaunchResult when it broadcast a
                // disconnect, is consumed: true posts 4 and reconnects through refreshConnection,
                // false posts 1.
                boolean wasStopped = state.stopped.getAndSet(false);
                notifyState(wasStopped ? 4 : 1);
                // Connect again after a requested stop
                if (wasStopped) {
                    refreshConnection();
                }
            }
            return;
        }

        if (currState == 1) {
            // Reaching status 1 resets the retry counter; onConnected is posted, but
            // onConnectedWithoutToken runs at once on the calling thread when no token is stored.
            state.connectCount.set(0);
            if (null != stateCallback) {
                handler.post(stateCallback::onConnected);
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    stateCallback.onConnectedWithoutToken();
                }
            }
            // Auto-disconnect is scheduled only when there are no stored entries, with
            // broadcastDisconnect as its action; notifyState and onDestroy cancel it.
            if (!AppUtils.hasStoredEntries()) {
                handler.post(() -> AutoDisconnectManager.schedule(activity.getApplicationContext(), this::broadcastDisconnect));
            }
        }
    }

    public final void onPrepareResult(@NonNull ActivityResult result) {
        // The validators run a second time here, after consent; a refused consent or a failed
        // validator posts state 1 and stops the service.
        if (Activity.RESULT_OK == result.getResultCode() && runValidators()) {
            // Without a token, ConnectCheckTask is given this manager and polls every 1000 ms
            // after a 500 ms delay; with a token, connectOrWait runs at once.
            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                Timer timer = new Timer();
                timer.schedule(new ConnectCheckTask(this, timer), 500, 1000);
            } else {
                connectOrWait();
            }
        } else {
            notifyState(1);
        }
    }

    // Notify the callback and stop the service.
    public final void notifyState(int state) {
        // The parameter hides the state field. Callers pass 1, 2 or 4, while 3 is posted directly
        // by onStateChanged; the callback is posted, but the stop and the cancel run at once.
        if (null != stateCallback) {
            handler.post(() -> stateCallback.onStateChange(state));
        }
        TunnelService.stop(activity.getApplicationContext());
        AutoDisconnectManager.cancel();
    }

    public final void onLaunchResult(@NonNull ActivityResult result) {
        // Only RESULT_OK acts. The location callback runs at once; an active connection is then
        // disconnected with stopped set, so onStateChanged reconnects once it ends, while an
        // inactive one schedules refreshConnection 500 ms later through message 30503.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (null != stateCallback)
                stateCallback.onLocationChanged();

            if (isActive()) {
                broadcastDisconnect();
                state.stopped.set(true);
            } else {
                handler.removeMessages(30503);
                handler.sendEmptyMessageDelayed(30503, 500);
            }
        }
    }

    /**
     * Handles only message 30503 by calling refreshConnection; returning false for any other code
     * lets Handler fall back to its own handleMessage.
     */
    public class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 30503: {
                    refreshConnection();
                } return true;
            }
            return false;
        }
    }

    /**
     * validators starts empty. A null listener is skipped, and a null contextHolder skips the
     * daily-limit and placement checks.
     */
    public static class ProxyManagerConfig {

        public final AppCompatActivity activity;
        public final List<Tuple<Class<? extends Validator>, ValueProvider<BooleanResult>>> validators;
        /**
         * serviceClass has no default and the manager's constructor passes it straight to Intent
         * and ProtocolAlgorithm, so it must be set before the manager is built.
         */
        public Class<? extends TunnelService> serviceClass;
        public StateCallback listener;
        public ContextHolder contextHolder;

        public ProxyManagerConfig(@NonNull AppCompatActivity activity) {
            this.activity = activity;
            this.validators = new ArrayList<>();
        }

    }

}
