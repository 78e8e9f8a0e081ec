/*
 * Holds the settings sync target, which SettingsSyncClient and FallbackSyncCallback read and
 * change.
 */
package app.settings.config;

/**
 * Where and how the settings sync reaches the backend: two base addresses, the account paths and
 * the access keys.
 */
public class SyncRequest {
    public String primaryUrl;
    public String fallbackUrl;
    public String registerPath;
    public String loginPath;
    /**
     * Set to true once the fallback address is tried. FallbackSyncCallback retries only while it
     * is false.
     */
    public boolean useFallback;
    public String accessKeyId;
    public String accessKeySecret;
    public String token;
}
