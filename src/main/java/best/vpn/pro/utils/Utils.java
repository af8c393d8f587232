/*
 * Static fields shared across the app: screen size, device ID, pseudo ID and email, which
 * StartActivityTest shows being set when the start screen is created. The lookup base URL starts
 * as the Constants value and can be reassigned, as the tests do.
 */
package best.vpn.pro.utils;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {
    public static int DEVICE_WIDTH;
    public static int DEVICE_HEIGHT;
    public static String MAC_ADDRESS;
    public static String DEVICE_ID;
    public static String EMAIL_ADDRESS;
    public static String DEVICEID_FOLDER_URL = Constants.DEVICEID_FOLDER_URL;

    public static boolean isLargerThanTablet(Context context) {
        // Only the size bits are kept, so LARGE (3) and XLARGE (4) give true, while SMALL (1),
        // NORMAL (2) and an undefined size (0) give false.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
