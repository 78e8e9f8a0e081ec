/*
 * Ping settings: a TTL of 128 and a timeout of 1000 ms, passed to isReachable.
 */
package net.galtator;

public class PingConfig {
    public int ttl = 128, timeout = 1000;
}
