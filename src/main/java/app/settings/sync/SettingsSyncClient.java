/*
 * Exchanges the device's identity with the backend and stores the reply. exchange sends one POST
 * and parses a SyncReply; store writes the preferences, AppSettings and the ServerCatalog protocol
 * configs, and broadcasts the server lists last. syncSettings and postStatusAsync queue this work
 * on the single EXECUTOR thread, so queued syncs never interleave their stores. refreshServers and
 * fetchServers run it on the calling thread. All four paths end through report or the callbacks,
 * and an error message is a string rather than an exception.
 */
package app.settings.sync;

import android.content.Context;
import android.text.TextUtils;

import app.core.model.ServerInfo;
import app.model.AppSettings;
import app.ping.report.HttpClientFactory;
import app.prefs.KVHelper;
import app.prefs.store.AppPrefs;
import app.prefs.store.BroadcastPrefs;
import app.settings.config.SyncRequest;
import app.util.PackageStamp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lantador.free.vpn.proxy.vpn365.util.ProxyHelper;

import net.proxy.sdk.core.service.ServerCatalog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs the device in at the backend and stores what the reply carries: token, settings, account,
 * protocol configs and the three server lists (whose broadcast starts the ping).
 *
 * <p>Request: a JSON POST to base URL + registerPath (no token stored) or loginPath, with deviceId
 * (the id DeviceId.refresh stored), token, accessKeyId, accessKeySecret and appToken (the
 * request's token). Reply: a JSON
 * {@link SyncReply}; any other HTTP status than 2xx is a refusal.
 */
public class SettingsSyncClient {

    /** Key of the protocol names, comma-separated in the reply's order (AppUtils.getProtocols). */
    public static final String PROTOCOLS_KEY = "7C2E51B4";

    /** The asynchronous calls run here, one after another. */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread does not keep the process alive. Because the pool has one thread, tasks
        // run in the order they were queued.
        Thread thread = new Thread(r, "settings-sync");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The backend's answer. Fields it leaves out keep these defaults.
     */
    public static class SyncReply {
        public String token;
        public String country = "";
        public int autoDisconnect;
        /**
         * Defaults apply only when the key is absent. Gson then leaves these initial values in
         * place, for example pollInterval stays 300.
         */
        public int pollInterval = 300;
        public int ping = 1;
        public int connectTimeout = 1360;
        public String excludeIds = "";
        public JsonObject proxyConfig;
        public String serverIps = "";
        public String[] hosts = new String[0];
        public String accessKey = "";
        public String encryptKey = "";
        public String username = "";
        public String password = "";
        /** Protocol name -> config string, in the order the protocols are tried. */
        public LinkedHashMap<String, String> protocols = new LinkedHashMap<>();
        /**
         * Left null when the reply omits the list. toJson then turns null into "".
         */
        public List<ServerInfo> servers;
        public List<ServerInfo> storeServers;
        public List<ServerInfo> cacheServers;
    }

    /**
     * Registers or logs in at the primary address, then at the fallback address when that fails;
     * the callback hears the end once. Runs on EXECUTOR.
     */
    public void syncSettings(Context context, SyncRequest request, DefaultSyncCallback callback) {
        EXECUTOR.execute(() -> {
            // accountPath is read per attempt, so the second attempt follows the token state the
            // first attempt left, including a token removed after a 401.
            String error = exchange(context, request.primaryUrl, accountPath(request), request);
            if (error != null) {
                // Marking the fallback lets a FallbackSyncCallback on this same request know that
                // the second address is already in use.
                request.useFallback = true;
                error = exchange(context, request.fallbackUrl, accountPath(request), request);
            }
            // Runs on EXECUTOR, so the callback is called on the sync thread and not on the main
            // thread.
            report(callback, error);
        });
    }

    /**
     * Logs in with the stored token at url, on EXECUTOR. A success goes to finalCallback; a
     * failure goes to callback, which may try another address (FallbackSyncCallback).
     */
    public void postStatusAsync(Context context, String url, SyncRequest request,
                                DefaultSyncCallback callback, DefaultSyncCallback finalCallback) {
        EXECUTOR.execute(() -> {
            String error = exchange(context, url, request.loginPath, request);
            if (error == null) {
                finalCallback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Registers (no token stored) or logs in at url and stores the reply. Blocks.
     */
    public boolean refreshServers(Context context, String url, SyncRequest request, DefaultSyncCallback callback) {
        // Runs on the caller's thread, outside EXECUTOR. On the Android main thread the network
        // call would fail, and the resulting exception becomes the error string.
        return report(callback, exchange(context, url, accountPath(request), request));
    }

    /**
     * Logs in with the stored token at url and stores the reply. Blocks.
     */
    public boolean fetchServers(Context context, String url, SyncRequest request, DefaultSyncCallback callback) {
        return report(callback, exchange(context, url, request.loginPath, request));
    }

    public static String accountPath(SyncRequest request) {
        // A null or empty token selects registerPath; any stored token selects loginPath.
        return TextUtils.isEmpty(AppPrefs.getToken()) ? request.registerPath : request.loginPath;
    }

    /**
     * The callback runs before the result is returned. The result is true exactly when error is
     * null.
     */
    public static boolean report(DefaultSyncCallback callback, String error) {
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onFailure(error);
        }
        return error == null;
    }

    /**
     * One request; null when the reply was stored, otherwise why not. A refusal (401) removes the
     * stored token, so the next sync registers again.
     */
    public String exchange(Context context, String url, String path, SyncRequest request) {
        JsonObject body = new JsonObject();
        // A null value from the preferences is sent as JSON null; the key is not left out.
        body.addProperty("deviceId", AppPrefs.getDeviceId());
        body.addProperty("token", AppPrefs.getToken());
        body.addProperty("accessKeyId", request.accessKeyId);
        body.addProperty("accessKeySecret", request.accessKeySecret);
        body.addProperty("appToken", request.token);
        try {
            Request httpRequest = new Request.Builder()
                    .url(url + path)
                    .post(RequestBody.create(HttpClientFactory.JSON_MEDIA_TYPE, body.toString()))
                    .build();
            // try-with-resources closes the response and its connection on every path, including
            // the early returns.
            try (Response response = new HttpClientFactory().buildClient().newCall(httpRequest).execute()) {
                // The body is read before the status is checked, so the error message carries the
                // server's text. For example, a 403 with the body denied returns "403 denied".
                String text = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    // Only a 401 removes the value that store writes the token under. Other
                    // refusals keep it.
                    if (response.code() == 401) {
                        ((KVHelper) KVHelper.getInstance()).removeKeys("DD70884C");
                    }
                    return response.code() + " " + text;
                }
                // Empty text parses to null and gives the no-token error. Malformed JSON throws
                // and is caught below.
                SyncReply reply = new Gson().fromJson(text, SyncReply.class);
                // A reply without a token is not stored at all, so the earlier settings and server
                // lists stay as they were.
                if (reply == null || TextUtils.isEmpty(reply.token)) {
                    return "no token in reply";
                }
                store(context, reply);
                return null;
            }
        } catch (Exception e) {
            // Catches network errors, parse errors and a malformed url alike. The result is the
            // exception's class name and message.
            return String.valueOf(e);
        }
    }

    /**
     * Settings first, the server lists last: their broadcast makes PingReceiver read the rest.
     */
    public static void store(Context context, SyncReply reply) {
        ((KVHelper) KVHelper.getInstance()).preferences.edit()
                .putString("DD70884C", reply.token)
                .putLong("4ABE721B", PackageStamp.read(context))
                .putString("1B3408AB", reply.country)
                .putInt("3F932A2A", reply.autoDisconnect)
                .putInt("868CFD37", reply.pollInterval)
                .putInt("D772F26E", reply.ping)
                .putInt("3B49FF5C", reply.connectTimeout)
                .putString("D7B73CCE", reply.excludeIds)
                .putString("4706CEF6", reply.proxyConfig == null ? "" : reply.proxyConfig.toString())
                .putString(PROTOCOLS_KEY, TextUtils.join(",", reply.protocols.keySet()))
                .apply();

        // apply() updates the in-memory preferences at once, so the values above are visible to
        // readers before the broadcast below.
        AppSettings settings = AppSettings.getInstance();
        // When the reply's serverIps or encryptKey is empty, ProxyHelper's defaults are used.
        // hosts, accessKey, username and password are copied as given.
        settings.serverIps = TextUtils.isEmpty(reply.serverIps) ? ProxyHelper.defaultList() : reply.serverIps;
        settings.hosts = reply.hosts;
        settings.accessKey = reply.accessKey;
        settings.encryptKey = TextUtils.isEmpty(reply.encryptKey) ? ProxyHelper.getEncryptKey() : reply.encryptKey;
        settings.username = reply.username;
        settings.password = reply.password;

        // The catalog is cleared first, so a protocol missing from this reply does not survive
        // from an earlier one. The names stored under PROTOCOLS_KEY keep the same order, for
        // example "a,b".
        ServerCatalog.instance.configs.clear();
        ServerCatalog.instance.configs.putAll(reply.protocols);

        // Written last so that whoever reacts to the broadcast finds the settings and protocol
        // configs already stored.
        BroadcastPrefs.saveAndBroadcast(context, toJson(reply.servers), toJson(reply.storeServers),
                toJson(reply.cacheServers));
    }

    /** A list the reply leaves out gives "", which keeps the stored one. */
    public static String toJson(List<ServerInfo> servers) {
        // An empty list gives "[]" rather than "", so only a missing list keeps the stored one.
        return servers == null ? "" : new Gson().toJson(servers);
    }
}
