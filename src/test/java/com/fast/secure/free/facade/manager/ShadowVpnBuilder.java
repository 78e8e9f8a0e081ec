/*
 * Replaces parts of VpnService.Builder under Robolectric so that a service can build its tunnel.
 * The string address methods parse with the JVM and call the real builder's InetAddress overloads.
 * verifyApp checks the package through Robolectric's package manager, and establish returns a
 * descriptor whose detachFd gives TUN_FD. ConnectFlowTest and TrojanProtocolTest install it
 * through @Config and compare Tun2socks.running.tunFd with TUN_FD.
 */
package com.fast.secure.free.facade.manager;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Does the system's part of VpnService.Builder, which Robolectric cannot run: numeric addresses
 * are parsed by the JVM (Android's InetAddress.parseNumericAddress is missing), the package check
 * asks Robolectric's package manager, and establish hands out a stand-in for the tun interface's
 * descriptor, whose detachFd gives the number TUN_FD (Robolectric cannot detach a real one).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Tests compare the tunnel's descriptor with this number.
     */
    public static final int TUN_FD = 77;
    @RealObject
    VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        // getByName parses a numeric address without any lookup; a host name passed here would be
        // resolved.
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that exception reaches the builder's caller.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        return new Tun();
    }

    static class Tun extends ParcelFileDescriptor {
        Tun() {
            // Wraps no descriptor; detachFd is the only method overridden.
            super((ParcelFileDescriptor) null);
        }

        @Override
        public int detachFd() {
            // Returns the same number on every call.
            return TUN_FD;
        }
    }
}
