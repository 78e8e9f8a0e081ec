/*
 * Checks that applyConnection replaces VpnConfigManager.config with a new profile. The profile is
 * built from the server, the credentials and the level passed in, plus fixed defaults.
 */
package app.vpn.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.core.model.ServerInfo;
import app.proxy.auth.Credentials;

import org.junit.Test;

public class VpnConfigManagerTest {

    @Test
    public void applyConnectionBuildsAFreshProfileFromServerAndAccount() {
        ServerInfo server = new ServerInfo().setIp("198.51.100.7").setIpsecPort(4500).setCountryName("Japan");
        Credentials account = new Credentials();
        account.setUsername("user1");
        account.setPassword("secret");
        account.setUseDefault(true);

        // The third argument lands in profile.level.
        VpnConfigManager.applyConnection(server, account, 3);
        VpnProfile profile = VpnConfigManager.config;
        assertEquals("198.51.100.7", profile.ip);
        assertEquals("user1", profile.username);
        assertEquals("secret", profile.password);
        assertEquals("Japan", profile.countryName);
        // The exact identifier string is pinned, so any change to how it is derived shows up here.
        assertEquals("local:12b73e3ae56c1d9b448f428d8efffea0afa1ccb0", profile.identifier);
        // kind, appFilter and version are fixed values, not taken from either input.
        assertEquals(0, profile.kind);
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, profile.appFilter);
        assertEquals(1L, profile.version);
        assertEquals(3, profile.level);
        assertEquals(4500, profile.ipsecPort);
        assertTrue(profile.useDefault);

        VpnConfigManager.applyConnection(server, account, 3);
        // The same inputs give a different uuid, so every call builds a new profile rather than
        // updating the old one.
        assertNotEquals(profile.uuid, VpnConfigManager.config.uuid);
    }
}
