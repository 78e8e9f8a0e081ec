// Stand-in for gomobile's tun2socks engine (native, not rebuilt here): it keeps the options it is
// started with and moves no packets.
package tun2socks;

public class Tun2socks {
    /**
     * The options of the running engine, null when stopped.
     */
    public static volatile Tun2socksStartOptions running;
    public static String logLevel;

    public static void start(Tun2socksStartOptions options) {
        running = options;
    }

    public static void stop() {
        running = null;
    }

    public static void setLoglevel(String level) {
        logLevel = level;
    }
}
