/*
 * Holds the default base address that device lookups are built on.
 */
package best.vpn.pro.utils;

public class Constants {
    public static final String DEVICEID_FOLDER_URL = "http://203.0.113.10/deviceid/";
}
