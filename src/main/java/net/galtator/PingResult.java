package net.galtator;

import java.net.InetAddress;

import d.d.e.j_2;

public class PingResult {
    public final InetAddress address;
    /**
     * -1 marks a time that was never measured. The other fields start at 0.
     */
    public float minRtt = -1, avgRtt = -1, maxRtt = -1, jitter;
    public int errorCode, unreachable;
    public long timestamp;

    public PingResult(InetAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {

        j_2 gson = new j_2();

        return gson.a(this);
    }
}
