/*
 * The outcome of one ping: the address, min, avg and max RTT (all -1 until measured), jitter, two
 * flags and a time. toString returns its Gson JSON.
 */
package net.galtator;

import java.net.InetAddress;

import com.google.gson.Gson;

public class PingResult {
    public final InetAddress address;
    public float minRtt = -1, avgRtt = -1, maxRtt = -1, jitter;
    public int errorCode, unreachable;
    public long timestamp;

    public PingResult(InetAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
