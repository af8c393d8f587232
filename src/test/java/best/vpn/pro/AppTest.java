/*
 * A Robolectric check of what the application set up before this test ran. It expects two
 * notification channels: a silent background channel and a status channel with lights and the
 * default importance. It also expects settings handed to the VPN library's own Utils class: the
 * lookup URL, client name, a seven-day trial, the app-store flag and a version-code address.
 * Nothing here starts an activity, so only application start-up is covered.
 */
package best.vpn.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import best.vpn.pro.utils.Constants;

import de.blinkt.openvpn.activities.MainActivity;
import de.blinkt.openvpn.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startCreatesChannelsAndHandsSettingsToTheLibrary() {
        // Robolectric creates the application and runs its onCreate before each test, so the
        // channels must already exist here.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The background channel must be at minimum importance with lights off. The status channel
        // below must be at default importance with lights on.
        NotificationChannel background = manager.getNotificationChannel("openvpn_bg");
        assertEquals(NotificationManager.IMPORTANCE_MIN, background.getImportance());
        assertFalse(background.shouldShowLights());
        assertEquals(app.getString(R.string.channel_name_background), background.getName());
        NotificationChannel status = manager.getNotificationChannel("openvpn_newstat");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, status.getImportance());
        assertTrue(status.shouldShowLights());
        assertEquals(app.getString(R.string.channel_description_status), status.getDescription());

        // This Utils is the library's de.blinkt.openvpn.utils class, not the app's class of the
        // same name.
        assertEquals(Constants.DEVICEID_FOLDER_URL, Utils.DEVICEID_FOLDER_URL);
        assertEquals("client01", Utils.CLIENT);
        assertEquals(7, Utils.TRIAL_PERIOD);
        assertTrue(Utils.IS_APP_STORE);
        assertTrue(MainActivity.VERSION_CODE.endsWith("/VersionCode.txt"));
    }
}
