// Stand-in for the native trojan core (JNIHelper over libtrojan), which is not rebuilt here: it
// keeps the config it is started with and opens no port.
package com.fast.secure.free.trojan;

public class JNIHelper {
    /**
     * The core runs in this process.
     */
    public static boolean useRemoteProcess = false;
    /**
     * The JSON config of the running core, null when stopped.
     */
    public static volatile String runningConfig;

    public static void trojan(String json) {
        runningConfig = json;
    }

    public static void stop() {
        runningConfig = null;
    }
}
