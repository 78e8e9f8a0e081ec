/*
 * A mutable VPN profile with public fields. It starts with no UUID and applies the VPN to every
 * app.
 */
package app.vpn.config;

import java.util.UUID;

/**
 * The VPN connection profile that VpnConfigManager fills.
 */
public class VpnProfile {

    public String ip;
    public String username;
    public String password;
    public String countryName;
    public String identifier;
    public int kind;
    /**
     * Defaults to the setting that applies the VPN to all apps, so a profile that never sets a
     * filter covers everything.
     */
    public SelectedAppsHandling appFilter = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    public UUID uuid;
    public long version;
    public int level;
    public int ipsecPort;
    public boolean useDefault;

    /**
     * Which apps the VPN applies to: all of them, all but the selected ones, or only the selected
     * ones.
     */
    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE(0),
        SELECTED_APPS_EXCLUDE(1),
        SELECTED_APPS_ONLY(2);

        /**
         * The stored int form: 0, 1 or 2, given explicitly rather than taken from the ordinal.
         */
        public final int mValue;

        SelectedAppsHandling(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
