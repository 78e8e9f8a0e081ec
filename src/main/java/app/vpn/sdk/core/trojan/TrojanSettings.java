/*
 * Holds the single static trojan server configuration and fills it from a server record and an
 * account before the protocol starts.
 */
package app.vpn.sdk.core.trojan;

import android.content.Context;
import android.content.SharedPreferences;

import com.fast.secure.free.trojan.TrojanServer;

import app.core.model.ServerInfo;
import app.proxy.auth.Credentials;

/**
 * The trojan configuration the protocol starts with.
 */
public class TrojanSettings {
    public static TrojanServer server;

    /**
     * Makes sure a configuration exists before a profile is applied.
     */
    public static synchronized void init(Context context, SharedPreferences preferences) {
        // Both methods are synchronized on the class, so a server can be created only once, even
        // when the two race.
        if (server == null) {
            server = new TrojanServer();
        }
    }

    /**
     * The server's IP and port (ipsecPort, 443 for the fallback server) with the account's clear
     * password, on top of the catalog's config text.
     */
    public static synchronized void applyProfile(ServerInfo info, Credentials user, String configStr) {
        // Creates the server here as well, so applyProfile works even when init was never called.
        if (server == null) {
            server = new TrojanServer();
        }
        // The four fields are set together under the class lock, so another synchronized caller
        // never sees a mix of two profiles.
        server.template = configStr;
        server.remoteAddr = info.getIp();
        server.remotePort = info.getIpsecPort();
        server.password = user.getClearPwd();
    }
}
