/*
 * Exposes strings supplied by a native library, which is loaded once at class initialization,
 * before any of these methods runs.
 */
package com.lantador.free.vpn.proxy.vpn365.util;

public class ProxyHelper {
    static {
        System.loadLibrary("proxy-helper");
    }

    public static native String getAccessKeySecret();

    public static native String getAccessKeyId();

    public static native String getToken();

    public static native String defaultList();

    public static native String getEncryptKey();
}
