/*
 * Reads server lists stored as JSON strings under several preference keys and looks a server up by
 * city code. It also makes an automatic pick: it sorts by cached ping times when a comparator is
 * set, draws a random index among the first three while avoiding the last index used, and returns
 * a copy relabelled as the auto-select entry. With no usable server, it relabels a random IP from
 * AppSettings instead. It also stores and reads the saved city code, country, label and server
 * mode in the KVHelper preferences.
 */
package app.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.ServerInfo;
import app.model.AppSettings;
import app.model.ProxyEntry;
import app.prefs.KVHelper;
import app.prefs.KVStore;
import app.prefs.store.BroadcastPrefs;
import app.util.PingScoreComparator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lib.device.info.helper.system.support.tools.DeviceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ServerSelector {

    /**
     * When null, selectServer keeps the list order and skips the ping cache.
     */
    public static PingScoreComparator pingComparator;
    /**
     * Index chosen by the previous selectServer call, shared across calls; it starts at 0.
     */
    public static int lastIndex;

    /**
     * Copies only the IP, ports and server type, and sets a fixed id, country and city for the
     * auto-select entry; the ping time is not copied.
     */
    public static ServerInfo toAutoServer(ServerInfo svr) {
        ServerInfo autoServer = new ServerInfo();
        autoServer
            .setSid("00001")
            .setIp(svr.getIp())
            .setOpenPort(svr.getOpenPort())
            .setOpenSparePort(svr.getOpenSparePort())
            .setIpsecPort(svr.getIpsecPort())
            .setServerType(svr.getServerType())
            .setCountryCode("default_country")
            .setCityCode("default_city")
            .setCityName("Faster server")
            .setCountryName("Auto Select");
        return autoServer;
    }

    public static ServerInfo fallbackServer() {
        // serverIps is a '|' separated list; the entry picked by DeviceUtils.randomInt gets IPsec
        // port 443.
        String[] ips = AppSettings.getInstance().serverIps.split("\\|");
        String ip = ips[DeviceUtils.randomInt(0, ips.length - 1)];
        return toAutoServer(new ServerInfo().setIp(ip).setIpsecPort(443));
    }

    /**
     * 排序，选择
     */
    public static ServerInfo selectServer(List<ServerInfo> servers) {
        ServerInfo server = null;
        if (servers != null && servers.isEmpty() == false) {
            if (pingComparator != null) {
                // Sorting a copy leaves the caller's list order unchanged. The copy shares the
                // ServerInfo objects, though, so ping times are written into the caller's entries.
                servers = new ArrayList<>(servers);
                List<ProxyEntry> cachedPings = getCachedPings();
                Map<String, ProxyEntry> cacheMap = new HashMap<>();
                // Cached pings are matched by identifier against each server's IP; a server with
                // no cache entry keeps its existing ping time.
                for (ProxyEntry entry : cachedPings) {
                    cacheMap.put(entry.identifier, entry);
                }
                for (ServerInfo svr : servers) {
                    ProxyEntry entry = cacheMap.get(svr.getIp());
                    if (entry != null) {
                        svr.setPingTime(entry.pingTime);
                    }
                }
                Collections.sort(servers, pingComparator);
            }
            // Only the first three entries are candidates, or fewer for a shorter list.
            int maxIndex = Math.min(servers.size(), 3) - 1;
            int index = DeviceUtils.randomInt(0, maxIndex);
            // If the draw repeats the previous index, step to a neighbour: 0 moves to 1 when there
            // are at least two servers, and any other index moves down by one. With five servers,
            // lastIndex 2 and a draw of 2, server 1 is chosen; with one server, index 0 is kept.
            if (index != lastIndex) {
                lastIndex = index;
            } else {
                if (index == 0) {
                    if (servers.size() > 1) {
                        lastIndex = 1;
                    } else {
                        lastIndex = 0;
                    }
                } else {
                    lastIndex = index - 1;
                }
            }
            // An index outside the list leaves server null, which leads to fallbackServer.
            try {
                server = servers.get(lastIndex);
            } catch (IndexOutOfBoundsException ignore) {
            }
        }
        // A null or empty list also ends here, so the result is never null.
        if (server == null) {
            return fallbackServer();
        }
        return toAutoServer(server);
    }

    @NonNull
    public static List<ServerInfo> getAllServers() {
        return loadServers(false);
    }

    @Nullable
    public static ServerInfo findServer(final String cityCode) {
        List<ServerInfo> servers = getAllServers();
        if (servers.isEmpty()) {
            return null;
        }
        if ("default_city".equals(cityCode)) {
            return selectServer(servers);
        }
        ServerInfo target = null;
        for (ServerInfo server : servers) {
            if (cityCode.equals(server.getCityCode())) {
                target = server;
                break;
            }
        }
        if (target == null && !servers.isEmpty()) {
            target = servers.get(0);
        }
        return target;
    }

    @NonNull
    public static List<ServerInfo> getStoredServers() {
        // Same parsing as loadServers, but from a different stored list.
        List<String> jsonList = BroadcastPrefs.loadJsonList("ECB186A1");
        List<ServerInfo> serverList = new ArrayList<>();
        for (String jsonStr : jsonList) {
            ServerInfo server = new ServerInfo().fromJSON(jsonStr);
            serverList.add(server);
        }
        return serverList;
    }

    @Nullable
    public static ServerInfo findServerInStore(final String cityCode) {
        List<ServerInfo> servers = getStoredServers();
        if (servers.isEmpty()) {
            return null;
        }
        if ("default_city".equals(cityCode)) {
            return selectServer(servers);
        }
        ServerInfo target = null;
        for (ServerInfo server : servers) {
            if (cityCode.equals(server.getCityCode())) {
                target = server;
                break;
            }
        }
        if (target == null && !servers.isEmpty()) {
            target = servers.get(0);
        }
        return target;
    }

    @NonNull
    public static ServerInfo savedServer() {
        // Never null: with nothing saved, it returns a blank ServerInfo.
        String json = ((KVHelper) KVHelper.getInstance()).preferences.getString("EA1E8705", "");
        ServerInfo info = new ServerInfo();
        if (!TextUtils.isEmpty(json)) {
            info.fromJSON(json);
        }
        return info;
    }

    @Nullable
    public static ServerInfo findServerInCache(String cityCode) {
        List<String> serverJsons = BroadcastPrefs.loadJsonList("DFDB9F8F");
        List<ServerInfo> servers = new ArrayList<>();
        ServerInfo target = null;
        for (String json : serverJsons) {
            ServerInfo server = new ServerInfo().fromJSON(json);
            servers.add(server);
        }
        if (servers.isEmpty()) {
            return null;
        }
        for (ServerInfo server : servers) {
            if (cityCode.equals(server.getCityCode())) {
                target = server;
                break;
            }
        }
        if (target == null && !servers.isEmpty()) {
            target = servers.get(0);
        }
        return target;
    }

    public static void setSavedCountry(String country) {
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("5BEB1DD2", country).apply();
    }

    public static void setCityCode(String cityCode) {
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("E2926EA6", cityCode).apply();
    }

    public static void setSavedServerLabel(String label) {
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("3EF45B45", label).apply();
    }

    /**
     * Written asynchronously with apply(); once stored, the value overrides the default that
     * getServerMode computes.
     */
    public static void setServerMode(int mode) {
        KVStore store = KVHelper.getInstance();
        ((KVHelper) store).preferences.edit().putInt("F3CA993F", mode).apply();
    }

    /**
     * A stored mode always wins; the default is 2 when AppUtils.hasStoredEntries() is true,
     * otherwise 1.
     */
    public static int getServerMode() {
        KVStore store = KVHelper.getInstance();
        int mode;
        if (AppUtils.hasStoredEntries()) {
            mode = 2;
        } else {
            mode = 1;
        }
        return ((KVHelper) store).preferences.getInt("F3CA993F", mode);
    }

    @NonNull
    public static List<ServerInfo> loadServers(boolean addAuto) {
        List<String> serverJsons = BroadcastPrefs.loadJsonList("3963287D");
        List<ServerInfo> serverList = new ArrayList<>();
        for (String jsonStr : serverJsons) {
            ServerInfo server = new ServerInfo().fromJSON(jsonStr);
            serverList.add(server);
        }
        if (addAuto) {
            ServerInfo fast = selectServer(serverList);
            serverList.add(0, fast);
        }
        return serverList;
    }

    public static String getCityCode() {
        // Defaults to "default_city", which findServer and findServerInStore treat as a request
        // for the auto pick.
        return ((KVHelper) KVHelper.getInstance()).preferences.getString("E2926EA6", "default_city");
    }

    /**
     * Returns cached pings only if they were stored within the last two hours, measured as an
     * absolute difference, so a future timestamp is judged by its distance too. A time stored 90
     * minutes ago passes, 3 hours fails, and a missing timestamp of 0 always fails.
     */
    public static List<ProxyEntry> getCachedPings() {
        KVStore store = KVHelper.getInstance();
        long ts = ((KVHelper) store).preferences.getLong("42A8269E", 0);
        ts = Math.abs(System.currentTimeMillis() - ts);
        if (ts < TimeUnit.HOURS.toMillis(2)) {
            String pingJson = ((KVHelper) store).preferences.getString("8F5F43D6", "");
            if (TextUtils.isEmpty(pingJson)) {
                return Collections.emptyList();
            }
            Type type = new TypeToken<List<ProxyEntry>>() {
            }.getType();
            return new Gson().fromJson(pingJson, type);
        } else {
            return Collections.emptyList();
        }
    }
}
