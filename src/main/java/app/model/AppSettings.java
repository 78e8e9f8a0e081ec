/*
 * Process-wide holder of credentials, keys and server lists, created lazily through double-checked
 * locking. The volatile field makes the published instance visible to every thread, and all fields
 * start empty.
 */
package app.model;

/**
 * Shared app settings.
 */
public class AppSettings {

    public static volatile AppSettings instance;

    public String accessKey = "";

    public String encryptKey = "";

    public String username = "";

    public String password = "";

    /**
     * An empty array rather than null, so AppUtils.getHostList can append it without a check.
     */
    public String[] hosts = new String[0];

    /**
     * Server addresses separated by "|"; ServerSelector.fallbackServer picks one.
     */
    public String serverIps = "";

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }
}
