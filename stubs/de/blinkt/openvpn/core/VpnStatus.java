// Stand-in for the VPN library's status: no VPN runs here, so it is up only when a test says so.
package de.blinkt.openvpn.core;

public class VpnStatus {
    public static boolean vpnActive;

    public static boolean isVPNActive() {
        return vpnActive;
    }
}
