/*
 * Holds one trojan client's settings and turns them into the core's JSON config.
 * generateTrojanServerJSON parses template, overwrites the connection keys with the fields and
 * serialises the result, while getEnableIpv6 reads a flag straight from template. Both go through
 * template(), so a bad template never throws there.
 */
package com.fast.secure.free.trojan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One trojan client configuration: the remote server, its password and the local SOCKS5 port the
 * core listens on.
 */
public class TrojanServer {
    /**
     * The config text from the server catalog; its fields are kept unless set below.
     */
    public String template = "";
    public String remoteAddr;
    public int remotePort;
    public String password;
    public String localAddr = "127.0.0.1";
    /**
     * The default SOCKS5 port; setLocalPort replaces it, and the change shows up in the next
     * generated config.
     */
    public int localPort = 1081;

    /**
     * The trojan core's client config: the template with run_type, local_addr, local_port,
     * remote_addr, remote_port and password set.
     */
    public String generateTrojanServerJSON() {
        try {
            JSONObject json = template();
            json.put("run_type", "client");
            json.put("local_addr", localAddr);
            json.put("local_port", localPort);
            json.put("remote_addr", remoteAddr);
            json.put("remote_port", remotePort);
            // The password is written as a one-element array: "abc" becomes ["abc"].
            json.put("password", new JSONArray().put(password));
            return json.toString();
        } catch (JSONException e) {
            // Wrapped as an unchecked error so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * "enable_ipv6" of the template, false when absent.
     */
    public boolean getEnableIpv6() {
        return template().optBoolean("enable_ipv6", false);
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    // An empty or malformed template counts as an empty object.
    private JSONObject template() {
        try {
            // A null template is parsed as "", which throws, so it also ends as an empty object.
            return new JSONObject(template == null ? "" : template);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
