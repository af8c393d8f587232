// Stand-in for the VPN library's settings: the fields that the app hands it.
package de.blinkt.openvpn.utils;

public class Utils {
    public static String DEVICEID_FOLDER_URL;
    public static String CLIENT;
    public static String VPN_PRICE;
    public static int TRIAL_PERIOD;
    public static boolean IS_APP_STORE;
    public static int DEVICE_WIDTH;
    public static int DEVICE_HEIGHT;
    public static String MAC_ADDRESS;
    public static String DEVICE_ID;
}
