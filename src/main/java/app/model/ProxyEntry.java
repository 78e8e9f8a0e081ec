/*
 * Immutable pair of an identifier and a ping time. toString serializes it through Gson under the
 * short keys i and pi.
 */
package app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Proxy server entry.
 */
public class ProxyEntry {

    @SerializedName("i")
    public final String identifier;

    @SerializedName("pi")
    public final int pingTime;

    public ProxyEntry(String identifier, int pingTime) {
        this.identifier = identifier;
        this.pingTime = pingTime;
    }

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
