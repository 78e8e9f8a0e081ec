/*
 * Gson-mapped proxy configuration whose JSON uses one-letter keys, mapped to readable fields
 * through SerializedName. fromJson returns null for malformed text instead of throwing.
 */
package app.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * Proxy configuration read from JSON.
 */
public class ProxyConfig {

    @SerializedName("c")
    public Server primaryServer;

    @SerializedName("s")
    public Server secondaryServer;

    @SerializedName("n")
    public Server fallbackServer;

    /**
     * AppUtils.isServerDisabled treats only 1 as active; a missing key leaves 0.
     */
    @SerializedName("p")
    public int active;

    public static class Server {
        @SerializedName("id")
        public String serverId;

        @SerializedName("r")
        public int rank;

        @SerializedName("f")
        public int flags;
    }

    /** Parses the JSON text; returns null when it is malformed. */
    @Nullable
    public static ProxyConfig fromJson(String json) {
        try {
            // Gson also returns null for null or empty input, so callers get null in those cases
            // too.
            return new Gson().fromJson(json, ProxyConfig.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
