/*
 * Textual IP checks: a regex for dotted-quad IPv4 and a colon test for IPv6.
 */
package net.galtator;

import java.util.regex.Pattern;

public class IpAddressUtils {

    /**
     * A dotted-quad IPv4 address, each part 0 to 255.
     */
    public static final Pattern pattern = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

    /**
     * For a numeric host address: only IPv6 text holds a colon.
     */
    public static boolean isIpv6(String address) {
        // Any colon counts as IPv6; a null address throws.
        return address.indexOf(':') >= 0;
    }
}
