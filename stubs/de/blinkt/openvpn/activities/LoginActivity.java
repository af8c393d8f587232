// Stand-in for the VPN library's log-in screen; sign-in is not rebuilt here.
package de.blinkt.openvpn.activities;

public class LoginActivity extends BaseActivity {
    public static final String PREF = "LoginPref";
}
