/*
 * Sends test requests through a local SOCKS proxy and reports each result to its Listener, by way
 * of ConnectionTestCallback.
 */
package app.vpn.sdk.core.trojan.test;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.OkHttpClient;

/**
 * Tests a started tunnel with requests through its local SOCKS5 port.
 */
public class ConnectionTester {
    public final OkHttpClient client;
    public final Listener listener;

    public ConnectionTester(String host, long port, Listener listener) {
        this.listener = listener;
        // The long port is cast to int. InetSocketAddress throws IllegalArgumentException for a
        // port outside 0 to 65535, and it resolves host now.
        Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, (int) port));
        // Only the proxy is set; every other client setting, timeouts included, keeps OkHttp's
        // default.
        client = new OkHttpClient.Builder().proxy(proxy).build();
    }

    public interface Listener {
        /**
         * @param url the tested URL
         * @param latency milliseconds from the request to the answer
         * @param message the failure's message, empty on success
         */
        void onResult(String url, boolean success, long latency, String message);
    }
}
