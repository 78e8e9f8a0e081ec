package app.vpn.sdk.core.base.config;

/**
 * Values shared by the protocols.
 */
public class ProtocolConstants {
    /**
     * Packages always kept out of the tunnel, besides the user's choice. Empty: a package that is
     * not installed would make the protocol report state 3 while connecting.
     */
    public static final String[] SYSTEM_DISALLOW_APPS = {};
}
