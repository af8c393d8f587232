// Stand-in for the VPN library's (de.blinkt.openvpn) base screen: a plain Activity.
package de.blinkt.openvpn.activities;

import android.app.Activity;

public class BaseActivity extends Activity {
}
