/*
 * Runs once per process before any screen. It initialises the shared key-value store, hands the
 * application context to the static helpers, loads remote and bundled config, sets up locales,
 * analytics and ping ordering, registers the server-list receiver and finally starts the settings
 * sync. The order matters because later steps and every screen read the stores set up first.
 */
package com.lantador.free.vpn.proxy.vpn365;

import android.app.Application;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdRegistry;
import app.ads.AssetConfigSource;
import app.device.DeviceId;
import app.locale.LocaleStore;
import app.prefs.KVHelper;
import app.serverlist.AppUtils;
import app.serverlist.ServerSelector;
import app.util.AnalyticsHolder;
import app.util.JsonConfigLoader;
import app.util.PingScoreComparator;
import net.galtator.PingReceiver;

/**
 * Sets up the process-wide state every screen reads, then starts the first settings sync.
 */
public class MojoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The key-value store comes first: the steps below and every screen read it.
        KVHelper.init(getSharedPreferences("MojoKVStore", MODE_PRIVATE));
        // These static context fields are read elsewhere; ExitHandler and NetworkStats return
        // early while AppUtils.appContext is null, so it is set before anything can call them.
        AppUtils.application = this;
        AppUtils.appContext = this;
        JsonConfigLoader.appContext = this;
        // Fetches and activates the remote ad configs once; getJsonConfig reads them.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Activation of earlier fetched values starts here, and its task is handed to
        // fetchRemoteConfig.
        JsonConfigLoader.fetchRemoteConfig(remoteConfig, false, remoteConfig.activate());
        AdRegistry.getInstance().configSource = new AssetConfigSource();

        LocaleStore localeStore = LocaleStore.getInstance();
        // Set before loadLanguages so the saved language can be read from this store.
        localeStore.preferences = getSharedPreferences("MojoLocale", MODE_PRIVATE);
        try {
            localeStore.loadLanguages(new JSONArray(JsonConfigLoader.readAssetFile(this, "languages.json")));
        } catch (JSONException ignore) {
            // no bundled list: only the saved one, if any, is used
            localeStore.loadLanguages(new JSONArray());
        }

        AnalyticsHolder.initAnalytics(this);
        ServerSelector.pingComparator = new PingScoreComparator();

        // BroadcastPrefs sends the server-list update through LocalBroadcastManager, so the
        // receiver is registered here rather than in the manifest.
        LocalBroadcastManager.getInstance(this).registerReceiver(new PingReceiver(),
                new IntentFilter("com.fast.secure.free.base.865C4E69"));

        // The sync sends the device id, so it is stored before the first sync.
        DeviceId.refresh(this, "mojo");
        AppUtils.startSettingsSync(this);
    }
}
