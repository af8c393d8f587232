// Stand-in for the VPN library's in-app web screen: it keeps the URL it is to load.
package de.blinkt.openvpn.activities;

public class WebActivity extends BaseActivity {
    public static String loadUrl;
}
