/*
 * Static toolkit that reads and writes preference-backed values such as a stored string set,
 * protocols, limits and timeouts. It also starts settings sync, posts connection-failure reports,
 * manages interstitial ads per placement and pings hosts with the system ping command. It wraps
 * toasts, logging and event channels as well. State lives in public static fields: application
 * must be assigned before any toast is shown, and the parsed proxy configuration is cached next to
 * the JSON it came from. Ad calls follow an order: preloadPlacement starts loads, canShowAd or
 * getLoadedAd checks them, and showInterstitial displays the first loaded ad.
 */
package app.serverlist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.ads.AdInstance;
import app.ads.AdRegistry;
import app.ads.InterstitialAdWrapper;
import app.ads.ShowState;
import app.livedata.EventBus;
import app.livedata.EventChannel;
import app.model.AppSettings;
import app.model.JsonModel;
import app.model.ProxyConfig;
import app.model.ItemList;
import app.model.ItemWrapper;
import app.prefs.KVHelper;
import app.prefs.store.AppPrefs;
import app.proxy.auth.Credentials;
import app.settings.config.SyncRequest;
import app.settings.sync.DefaultSyncCallback;
import app.settings.sync.FallbackSyncCallback;
import app.settings.sync.SettingsSyncClient;
import app.text.TextBuilders;
import app.util.PackageStamp;

import com.fast.secure.free.in.bus.EventWrapper;
import com.lantador.free.vpn.proxy.vpn365.util.ProxyHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ping.report.HttpClientFactory;
import net.galtator.IpAddressUtils;
import net.galtator.PingConfig;
import net.galtator.PingResult;
import net.util.ActivityUtils;
import app.util.VisibilityEndListener;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Static helper methods and shared state.
 */
public final class AppUtils {

    public static Application application;
    public static Context appContext;

    /**
     * The raw JSON that isServerDisabled last parsed. Paired with cachedProxyConfig, it lets an
     * unchanged string skip reparsing.
     */
    public static String cachedKey;
    public static ProxyConfig cachedProxyConfig;

    public static void startSettingsSync(Context context) {
        SettingsSyncClient client = new SettingsSyncClient();
        DefaultSyncCallback callback = new DefaultSyncCallback();
        SyncRequest syncRequest = AppUtils.buildSyncRequest();

        // A missing token or a newer package stamp forces a full sync. Otherwise a status post
        // goes to the primary URL, and FallbackSyncCallback is given the client, context, request
        // and default callback.
        if (needsRefresh(context)) {
            client.syncSettings(context, syncRequest, callback);
        } else {
            FallbackSyncCallback fallback = new FallbackSyncCallback(client, context, syncRequest, callback);
            client.postStatusAsync(context, syncRequest.primaryUrl, syncRequest, fallback, callback);
        }
    }

    /**
     * Null or empty items are ignored. Adding an item that is already present leaves the set
     * unchanged, but it is still written back asynchronously through apply.
     */
    public static void addToStoredSet(String item) {
        if (TextUtils.isEmpty(item)) return;
        Set<String> storedSet = getStoredSet();
        storedSet.add(item);
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putStringSet("448F7BA0", storedSet).apply();
    }

    public static Set<String> getStoredSet() {
        Set<String> stringSet = ((KVHelper) KVHelper.getInstance()).preferences.getStringSet("448F7BA0", new HashSet<String>());
        // Work on a copy; the set held by SharedPreferences must not be edited in place
        return stringSet != null ? new HashSet<String>(stringSet) : null;
    }

    public static void removeFromStoredSet(String item) {
        if (TextUtils.isEmpty(item)) return;
        Set<String> storedSet = getStoredSet();
        // When nothing is stored it returns without writing. Removing an absent item from a
        // non-empty set still rewrites the same contents.
        if (storedSet == null || storedSet.isEmpty()) {
            return;
        }
        storedSet.remove(item);
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putStringSet("448F7BA0", storedSet).apply();
    }

    /**
     * Only View.VISIBLE counts as a fade-in: the view starts at alpha 0 and animates up to alpha.
     * Any other flags value fades from the current alpha down to 0. The view is made visible first
     * in both cases so the animation shows, and VisibilityEndListener receives the view and flags
     * for the end of the animation.
     */
    public static void fadeView(final View root, final int flags, float alpha, int animDuration) {
        boolean fadeIn = false;
        if (flags == View.VISIBLE) {
            fadeIn = true;
        }
        if (fadeIn) {
            root.setAlpha(0f);
        }
        root.setVisibility(View.VISIBLE);
        root.animate().setDuration(animDuration).alpha(fadeIn ? alpha : 0f).setListener(new VisibilityEndListener(root, flags));
    }

    /**
     * True when no token is stored or when the package stamp is greater than the stored one. The
     * stored value defaults to 0, so before anything is saved any positive stamp (5 > 0, for
     * example) asks for a refresh.
     */
    public static boolean needsRefresh(@NonNull Context context) {
        return TextUtils.isEmpty(AppPrefs.getToken())
                || PackageStamp.read(context) > ((KVHelper) KVHelper.getInstance()).preferences.getLong("4ABE721B", 0);
    }

    /**
     * The protocol names the last settings sync stored, in its order. A new mutable list on every
     * call; empty before the first sync.
     */
    public static List<String> getProtocols() {
        String protocols = ((KVHelper) KVHelper.getInstance()).preferences.getString("7C2E51B4", "");
        // Splits on commas without trimming, so "a, b" gives "a" and " b". Arrays.asList is
        // fixed-size, which is why its contents are copied into an ArrayList.
        return new ArrayList<>(TextUtils.isEmpty(protocols) ? Collections.<String>emptyList() : Arrays.asList(protocols.split(",")));
    }

    /**
     * Reads username, password and encryptKey from the AppSettings singleton at call time;
     * useDefault is always set to true.
     */
    public static Credentials buildCredentials() {
        Credentials credentials = new Credentials();
        credentials.setUsername(AppSettings.getInstance().username);
        credentials.setPassword(AppSettings.getInstance().password);
        credentials.setEncryptKey(AppSettings.getInstance().encryptKey);
        credentials.setUseDefault(true);
        return credentials;
    }

    public static List<String> getExcludedIds() {
        String excludeIds = AppPrefs.getExcludeIds();
        ArrayList list = new ArrayList(TextUtils.isEmpty(excludeIds) ? Collections.<String>emptyList() : Arrays.asList(excludeIds.split(",")));

        // Below Android N (API 24) the id "3" is dropped. remove(Object) takes out only the first
        // occurrence, so "1,3,5" becomes [1, 5] there and stays [1, 3, 5] on newer versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            list.remove("3");
        }
        return list;
    }

    /**
     * Ads are allowed only while an activity is on screen and no ad is currently showing.
     */
    public static boolean isAdEnabled() {
        return ShowState.getInstance().isActivityOnScreen && !ShowState.getInstance().showing;
    }

    public static boolean isDailyLimitReached() {
        int count = ((KVHelper) KVHelper.getInstance()).preferences.getInt("E9474BA8", 0);
        // True only when the stored count is at least 3 and the stored timestamp falls on today's
        // local date. A count of 5 with yesterday's timestamp gives false, so the limit lapses at
        // midnight without the counter being reset.
        if (count >= 3 && DateUtils.isToday(((KVHelper) KVHelper.getInstance()).preferences.getLong("B918A829", 0))) {
            return true;
        }
        return false;
    }

    @NonNull
    public static ArrayList<String> getHostList() {
        // Stored entries come first, in the set's unspecified order, followed by the settings
        // hosts in array order. A host present in both sources appears twice.
        ArrayList<String> arrayList = new ArrayList<String>(getStoredSet());
        arrayList.addAll(Arrays.asList(AppSettings.getInstance().hosts));
        return arrayList;
    }

    public static int getConnectTimeout() {
        // 1360 is the default passed to AppPrefs for an unset timeout.
        return AppPrefs.getConnectTimeout(1360);
    }

    public static int getPollInterval() {
        // 300 is the default passed to AppPrefs for an unset interval.
        return AppPrefs.getPollInterval(300);
    }

    public static boolean isServerDisabled() {
        String configJson = AppPrefs.getProxyConfigJson();
        // The config is reparsed when nothing is cached, which includes after a failed parse, or
        // when the stored JSON text has changed. Unchanged text reuses the last result.
        if (cachedProxyConfig == null || !TextUtils.equals(cachedKey, configJson)) {
            cachedKey = configJson;
            cachedProxyConfig = ProxyConfig.fromJson(configJson);
        }

        boolean isActive = false;
        // The server counts as disabled unless the config parsed and active equals 1. Malformed
        // JSON, 0 and 2 all count as disabled.
        if (cachedProxyConfig != null && cachedProxyConfig.active == 1) {
            isActive = true;
        }
        return !isActive;
    }

    /** Parses each stored entry as JSON; true when any entries are stored. */
    public static boolean hasStoredEntries() {
        List<String> entries = AppPrefs.getJsonItems();
        ArrayList<JsonModel> models = new ArrayList<>();
        for (String entry : entries) {
            JsonModel model = new JsonModel();
            // A missing or mistyped pid, pt or et field throws, and the catch swallows it. The
            // model is added either way, so parse results do not affect the return value.
            try {
                JSONObject object = new JSONObject(entry);
                object.getString("pid");
                object.getLong("pt");
                object.getLong("et");
            } catch (Exception e) {
            }
            models.add(model);
        }
        return !models.isEmpty();
    }

    /**
     * Resolves attrResId in themeId, layered on the application context. When the attribute
     * resolves, its resourceId replaces defaultValue; otherwise defaultValue is returned
     * unchanged. resolveRefs set to true follows references to their final value.
     */
    public static int resolveStyledRes(Context context, int attrResId, int themeId, int defaultValue) {
        TypedValue attr = new TypedValue();
        Context themedContext = new ContextThemeWrapper(context.getApplicationContext(), themeId);
        if (themedContext.getTheme().resolveAttribute(attrResId, attr, true)) {
            defaultValue = attr.resourceId;
        }
        return defaultValue;
    }

    public static void styleDialogButton(final AlertDialog dialog, DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        int appColor = dialog.getContext().getResources().getColor(2131034176);
        positiveButton.setTextColor(appColor);
    }

    /**
     * Only an Activity context is closed; any other context is left untouched.
     */
    public static void dismissDialog(Context context, DialogInterface dialogInterface) {
        if (context instanceof Activity) {
            ActivityUtils.close((Activity) context);
        }
    }

    /**
     * Returns 0 without touching any ad once the daily limit is reached. Otherwise it starts a
     * load for every idle entry of the placement and returns how many loads it attempted. Every
     * entry is cast to InterstitialAdWrapper.
     */
    public static int preloadPlacement(@NonNull Context context, @NonNull String placement) {
        if (isDailyLimitReached()) {
            return 0;
        }
        int preloadedCount = 0;
        ItemList itemList = AdRegistry.getInstance().loadPlacements(context).get(placement);

        if (itemList != null && itemList.items != null && !itemList.items.isEmpty()) {
            for (ItemWrapper item : itemList.items) {
                AdInstance adInstance = item.adInstance;
                // Entries that are already loading or loaded are skipped and not counted.
                boolean willLoad = !((InterstitialAdWrapper) adInstance).loading && !adInstance.isLoaded();
                if (willLoad) {
                    adInstance.placement = placement;
                    InterstitialAdWrapper wrapper = (InterstitialAdWrapper) adInstance;
                    if (!wrapper.loading && !wrapper.isLoaded()) {
                        try {
                            String message = "load " + wrapper;
                            // loading is raised before the request so a repeated call does not
                            // start a second load. A SecurityException lowers it again so a later
                            // call can retry.
                            wrapper.loading = true;
                            AdRequest request = new AdRequest.Builder().build();
                            InterstitialAd.load(wrapper.context, wrapper.adUnitId, request, wrapper.loadCallback);
                        } catch (SecurityException e) {
                            wrapper.loading = false;
                        }
                    }
                    // Counted whenever a load was attempted, including one that threw
                    // SecurityException. For entries that are idle, loading and loaded, the result
                    // is 1.
                    preloadedCount++;
                } else {
                    String stateLabel = ((InterstitialAdWrapper) adInstance).loading ? "loading" : "loaded";
                    new StringBuilder().append(adInstance).append(" is ").append(stateLabel).toString();
                }
            }
        }
        return preloadedCount;
    }

    /**
     * Returns the first loaded ad in list order and stamps it with the placement. The result is
     * null when the placement is unknown, has no entries, or none of its entries is loaded.
     */
    @Nullable
    public static AdInstance getLoadedAd(@NonNull Context context, @NonNull String placement) {
        ItemList itemList = AdRegistry.getInstance().loadPlacements(context).get(placement);
        if (itemList != null && itemList.items != null && !itemList.items.isEmpty()) {
            for (ItemWrapper item : itemList.items) {
                AdInstance adInstance = item.adInstance;
                if (!adInstance.isLoaded()) {
                    continue;
                }
                adInstance.placement = placement;
                return adInstance;
            }
        }
        return null;
    }

    /**
     * Applies the same three checks as showInterstitial, so a true result means showInterstitial
     * would reach show for that placement.
     */
    public static boolean canShowAd(@NonNull Context context, @NonNull String placement) {
        return isAdEnabled() && !isDailyLimitReached() && getLoadedAd(context, placement) != null;
    }

    public static void showInterstitial(@NonNull Activity activity, @NonNull String placement) {
        if (isAdEnabled() && !isDailyLimitReached()) {
            AdInstance adInstance = getLoadedAd(activity, placement);
            if (adInstance != null) {
                InterstitialAdWrapper wrapper = (InterstitialAdWrapper) adInstance;
                if (wrapper.isLoaded() && !wrapper.showState.showing) {
                    try {
                        // showing is raised before show so a second call in the meantime skips.
                        // Any exception from show lowers it again.
                        wrapper.showState.showing = true;
                        wrapper.interstitialAd.show(activity);
                    } catch (Exception e) {
                        wrapper.showState.showing = false;
                    }
                }
            }
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked exceptions escape without a
     * throws clause. Declaring a RuntimeException return type lets callers write throw, which
     * tells the compiler the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }

    public static String getProcessName() {
        BufferedReader reader = null;
        String processName = "default";

        try {
            // cmdline holds the process name followed by NUL bytes. trim removes trailing NULs
            // because it strips every char up to U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            processName = line;
        } catch (Throwable exception) {
            try {
                Log.getStackTraceString(exception);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException io) {
                        Log.getStackTraceString(io);
                    }
                }
            }
            return "default";
        }
        try {
            reader.close();
        } catch (IOException io) {
            Log.getStackTraceString(io);
        }
        return processName;
    }

    public static String buildLogTag(String name) {
        // Before Android O, log tags longer than 23 chars are cut to 23. "TRuntime." takes 9
        // chars, so names longer than 14 are truncated: a 17-char name yields a 26-char tag, which
        // is cut to 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String tag = TextBuilders.concat("TRuntime.", name);
            return tag.length() > 23 ? tag.substring(0, 23) : tag;
        }
        return "TRuntime." + name;
    }

    public static void logInfo(String tag, String format, Object arg) {
        if (Log.isLoggable(buildLogTag(tag), Log.INFO)) {
            String.format(format, arg);
        }
    }

    public static void logDebug(String tag, String format, Object arg) {
        if (Log.isLoggable(buildLogTag(tag), Log.DEBUG)) {
            String.format(format, arg);
        }
    }

    public static void logDebug(String tag, String format, Object... args) {
        if (Log.isLoggable(buildLogTag(tag), Log.DEBUG)) {
            String.format(format, args);
        }
    }

    /**
     * The protocol TunnelService last started; empty when none is stored.
     */
    public static String getLastProtocol() {
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("CBBBFFE3", "");
    }

    public static SyncRequest buildSyncRequest() {
        SyncRequest syncRequest = new SyncRequest();
        syncRequest.primaryUrl = System.getProperty("vpn.backend.url", "http://203.0.113.10");
        syncRequest.fallbackUrl = System.getProperty("vpn.backend.url", "http://203.0.113.11");
        syncRequest.registerPath = "/mj/a/v5/register";
        syncRequest.loginPath = "/mj/a/v5/login";
        syncRequest.useFallback = false;
        syncRequest.accessKeyId = ProxyHelper.getAccessKeyId();
        syncRequest.accessKeySecret = ProxyHelper.getAccessKeySecret();
        syncRequest.token = ProxyHelper.getToken();

        return syncRequest;
    }

    public static PingResult pingHost(InetAddress inetAddress, PingConfig pingConfig, int pkgSize) {
        try {
            PingResult pingResult = new PingResult(inetAddress);
            // errorCode keeps the requested packet count. From here on, pkgSize is reused as the
            // count of lost packets.
            pingResult.errorCode = pkgSize;
            pingResult.timestamp = System.currentTimeMillis();
            if (inetAddress != null) {
                StringBuilder sb = new StringBuilder();
                Runtime runtime = Runtime.getRuntime();
                // ping's -W takes whole seconds, so a 2500 ms timeout gives 2 and anything under
                // 1000 ms is raised to 1. TTL is kept at 1 or more.
                int timeOut = Math.max(pingConfig.timeout / 1000, 1);
                int timeToLive = Math.max(pingConfig.ttl, 1);
                String host = inetAddress.getHostAddress();
                String ping = "ping";
                if (host != null) {
                    // IPv6 literals use ping6. A null host address falls back to the host name.
                    if (IpAddressUtils.isIpv6(host)) {
                        ping = "ping6";
                    } else {
                        IpAddressUtils.pattern.matcher(host).matches();
                    }
                } else {
                    host = inetAddress.getHostName();
                }
                // With pkgSize 4, a 2500 ms timeout and ttl 64, the command is "ping -c 4 -W 2 -t
                // 64" followed by the host.
                String command = ping + " -c " + pkgSize + " -W " + timeOut + " -t " + timeToLive + " " + host;
                Process process = runtime.exec(command);
                // Blocks the calling thread until the ping process exits.
                process.waitFor();
                if (process.exitValue() == 0) {
                    InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    process.destroy();
                    String output = sb.toString();
                    // Parsing runs only when some packets came back. With 100% loss, pkgSize keeps
                    // the full requested count.
                    if (output.contains("% packet loss") && !output.contains("100% packet loss")) {
                        int start = output.indexOf("packets transmitted, ");
                        int end = output.indexOf(" received");
                        if (start != -1 && end != -1) {
                            // The text between "packets transmitted, " (21 chars) and " received"
                            // is the received count. "4 packets transmitted, 3 received" leaves
                            // pkgSize at 4 - 3 = 1 lost.
                            int received = Integer.parseInt(output.substring(start + 21, end));
                            pkgSize -= received;
                        }

                        start = output.indexOf("/mdev = ");
                        end = output.indexOf(" ms\n", start);
                        if (start != -1 && end != -1) {
                            // The text after "/mdev = " (8 chars) up to " ms", for example
                            // "10.1/20.4/35.0/5.2", is split on "/" into min, avg, max and the
                            // mdev value stored as jitter.
                            String[] split = output.substring(start + 8, end).split("/");
                            pingResult.minRtt = Float.parseFloat(split[0]);
                            pingResult.avgRtt = Float.parseFloat(split[1]);
                            pingResult.maxRtt = Float.parseFloat(split[2]);
                            pingResult.jitter = Float.parseFloat(split[3]);
                            pingResult.unreachable = pkgSize;
                        }
                    } else if (!output.contains("100% packet loss") && !output.contains("unknown host")) {

                    }
                    // unreachable ends up as the lost count, or as the full requested count when
                    // the received line was not found.
                    pingResult.unreachable = pkgSize;
                } else {
                    // A non-zero exit marks every requested packet as unreachable and leaves the
                    // RTT fields unset.
                    pingResult.unreachable = pkgSize;
                    process.destroy();
                }
            }
            return pingResult;
        } catch (Throwable exception) {
            // Checked exceptions from exec, waitFor or reading, such as IOException and
            // InterruptedException, are rethrown here unchanged.
            throw rethrowUnchecked(exception);
        }
    }

    public static void reportConnectionFailure(String jsonPayload, Callback cb) {
        // The URL is the backend base followed by "/mojo/android/v1/conn/failed". The payload is
        // sent as a JSON POST and enqueued asynchronously, so cb is invoked from OkHttp's thread.
        String url = TextBuilders.newBuilder(System.getProperty("vpn.backend.url", "http://203.0.113.12"))
                .append(String.format("/%s/android/%s/conn/failed", "mojo", "v1"))
                .toString();

        RequestBody body = RequestBody.create(HttpClientFactory.JSON_MEDIA_TYPE, jsonPayload);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", body);

        Request request = requestBuilder.build();
        new HttpClientFactory().buildClient().newCall(request).enqueue(cb);
    }

    public static String interleave(String src, String src2) {
        int length = src.length();
        // src must be either as long as src2 or exactly one char longer; any other length
        // difference throws.
        if ((length - src2.length() < 0) || (length - src2.length() > 1)) {
            throw new IllegalArgumentException("Invalid input received");
        }
        int lengthSum = length + src2.length();
        StringBuilder sb = new StringBuilder(lengthSum);
        // Chars alternate and start with src. "ace" and "bd" give "abcde", while "ab" and "cd"
        // give "acbd".
        for (int i = 0; i < src.length(); i += 1) {
            char iChar = src.charAt(i);
            sb.append(iChar);
            if (src2.length() > i) {
                sb.append(src2.charAt(i));
            }
        }
        return sb.toString();
    }

    public static void showToast(Object message, int length) {
        try {
            // A CharSequence is shown as text, and an Integer is treated as a string resource id.
            // Other types show nothing, and any exception, such as from an unset application, is
            // swallowed.
            if (message instanceof CharSequence) {
                Toast.makeText(application, (CharSequence) message, length).show();
            } else if (message instanceof Integer) {
                Toast.makeText(application, (Integer) message, length).show();
            }
        } catch (Exception ex) {
        }
    }

    public static void showToast(@StringRes int messageId) {
        // The int autoboxes to Integer, so it takes the string-resource branch with LENGTH_SHORT.
        showToast(messageId, Toast.LENGTH_SHORT);
    }

    public static <T> EventChannel<T> requestEvent(String eventName, @NonNull Class<T> paramClass) {
        String processName = getProcessName();
        // The key is built from the current process name, read twice from /proc, plus the event
        // name and the class's binary name. EventBus returns the channel it holds for that key.
        EventWrapper event = new EventWrapper(getProcessName(), processName, eventName, paramClass.getName());
        EventChannel<T> fetchChannel = EventBus.Holder.INSTANCE.getChannel(event);
        return fetchChannel;
    }

    public static EventChannel<Object> fetchObject(String eventName) {
        EventChannel<?> channel = requestEvent(eventName, Object.class);
        // The unchecked cast only changes the compile-time type; the channel was keyed with
        // Object's class name.
        return (EventChannel<Object>) channel;
    }

    public static <T> T requireNonNull(T obj, String message) {
        // Throws NullPointerException carrying message for null; otherwise it returns obj
        // unchanged, so the call can be used inline.
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
