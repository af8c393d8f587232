// Stand-in for the VPN library's status listener; no VPN engine runs here.
package de.blinkt.openvpn.core;

import android.content.Context;

public class StatusListener {
    public void init(Context context) {
    }
}
