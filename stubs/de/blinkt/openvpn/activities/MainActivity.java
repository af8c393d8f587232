// Stand-in for the VPN library's main VPN screen; the VPN engine is not rebuilt here.
package de.blinkt.openvpn.activities;

public class MainActivity extends BaseActivity {
    public static String VERSION_CODE;
    public static String VERSION_LOCATION;
}
