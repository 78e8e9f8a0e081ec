/*
 * Builds a fresh VpnProfile from a server, its credentials and a security level, and replaces the
 * static config with it.
 */
package app.vpn.config;

import app.core.model.ServerInfo;
import app.proxy.auth.Credentials;

import java.util.UUID;

/**
 * VPN 配置管理器。
 */
public class VpnConfigManager {

    public static VpnProfile config = new VpnProfile();


    public static void applyConnection(ServerInfo server, Credentials account, int securityLevel) {
        // Fields are set on a new object that is assigned last, so the previous profile is never
        // changed in place.
        VpnProfile vpnConfig = new VpnProfile();
        vpnConfig.ip = server.getIp();
        vpnConfig.username = account.getUsername();
        vpnConfig.password = account.getClearPwd();
        vpnConfig.countryName = server.getCountryName();
        vpnConfig.identifier = "local:" + "12b73e3ae56c1d9b448f428d8efffea0afa1ccb0";
        vpnConfig.kind = 0;
        vpnConfig.appFilter = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
        // A new random uuid per call makes repeated calls yield distinct profiles.
        vpnConfig.uuid = UUID.randomUUID();
        vpnConfig.version = 1L;
        vpnConfig.level = securityLevel;
        vpnConfig.ipsecPort = server.getIpsecPort();
        vpnConfig.useDefault = account.isUseDefault();
        config = vpnConfig;
    }
}
