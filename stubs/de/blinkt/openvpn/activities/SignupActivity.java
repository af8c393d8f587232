// Stand-in for the VPN library's sign-up screen; sign-up is not rebuilt here.
package de.blinkt.openvpn.activities;

public class SignupActivity extends BaseActivity {
}
