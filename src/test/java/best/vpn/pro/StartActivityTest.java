/*
 * Robolectric tests of the start screen. They check its labels and orientation, and that the
 * device and pseudo IDs are copied into both the app's and the library's Utils. They check the
 * direct jump to the main screen, and the website button's fallback from browser to in-app page.
 * They also check how the device lookup against a local DeviceServer decides whether Start opens
 * log-in or sign-up. Because the screen works through static fields, every test relies on setUp
 * resetting them first.
 */
package best.vpn.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import best.vpn.pro.utils.Utils;
import best.vpn.pro.utils.WaitDialog;

import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.MainActivity;
import de.blinkt.openvpn.activities.SignupActivity;
import de.blinkt.openvpn.activities.WebActivity;
import de.blinkt.openvpn.core.VpnStatus;

import deviceserver.DeviceServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // With no server started, lookups go to an unreachable port, so they take the failure path
        // rather than reaching a server left from another test.
        Utils.DEVICEID_FOLDER_URL = "http://127.0.0.1:1/";
        Utils.EMAIL_ADDRESS = null;
        VpnStatus.vpnActive = false;
    }

    /**
     * The telephony device ID must be set before the activity is built, because the screen reads
     * it during creation.
     */
    private StartActivity start(String deviceId) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * This fails unless the screen finished itself. It throws if nothing was started.
     */
    private static String next(StartActivity activity) {
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startScreenShowsLabelsAndKeepsIds() {
        StartActivity activity = start("dev-1");
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        // The seven days match the TRIAL_PERIOD of 7 that AppTest expects.
        assertEquals("Free for 7 days", ((TextView) activity.findViewById(R.id.textview_free_label)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_website).getVisibility());
        // On a normal-size screen the orientation is left unspecified. Compare the large-screen
        // test below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals("dev-1", Utils.DEVICE_ID);
        assertEquals("dev-1", de.blinkt.openvpn.utils.Utils.DEVICE_ID);
        // The pseudo ID is stored in the field named MAC_ADDRESS, in both Utils classes.
        assertEquals(StartActivity.getUniquePseudoID(), Utils.MAC_ADDRESS);
        assertEquals(Utils.MAC_ADDRESS, de.blinkt.openvpn.utils.Utils.MAC_ADDRESS);
        assertEquals(Utils.DEVICE_HEIGHT, de.blinkt.openvpn.utils.Utils.DEVICE_HEIGHT);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletWithoutTelephonyIsLandscapeAndUsesAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-7");
        // A null telephony ID makes the screen use the Android ID set just above.
        StartActivity activity = start(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("android-7", Utils.DEVICE_ID);
        assertEquals("android-7", de.blinkt.openvpn.utils.Utils.DEVICE_ID);
    }

    @Test
    public void vpnUpOrStayLoginGoesStraightToMainScreen() {
        // With the VPN up, the screen opens the main screen without starting a lookup, so no
        // dialog is ever created.
        VpnStatus.vpnActive = true;
        assertEquals(MainActivity.class.getName(), next(start("dev-1")));
        assertEquals(null, ShadowDialog.getLatestDialog());
        VpnStatus.vpnActive = false;
        // The stay-login preference alone leads to the same result once the VPN flag is off again.
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREF, 0).edit()
                .putBoolean("IsStayLogin", true).commit();
        assertEquals(MainActivity.class.getName(), next(start("dev-1")));
    }

    @Test
    public void websiteOpensBrowserElseWebActivity() {
        StartActivity activity = start("dev-1");
        activity.findViewById(R.id.btn_website).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://", browser.getDataString());

        // Now an intent no activity handles makes startActivity fail. The screen then falls back
        // to WebActivity and hands it the same address through loadUrl.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_website).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://", WebActivity.loadUrl);
    }

    private DeviceServer server() throws Exception {
        // dev-1 is registered with this device's real pseudo ID. dev-2 is registered with a
        // different one, so a lookup for dev-2 from this device finds no match.
        File registry = folder.newFile("devices.txt");
        Files.writeString(registry.toPath(), "dev-1 " + StartActivity.getUniquePseudoID() + " one@example.com\n"
                + "dev-2 another-pseudo-id two@example.com\n");
        // Port 0 lets the system pick a free port, which port() reads back to build the lookup
        // URL.
        DeviceServer server = new DeviceServer(0, registry.toPath());
        Utils.DEVICEID_FOLDER_URL = "http://127.0.0.1:" + server.port() + "/deviceid/";
        return server;
    }

    @Test
    public void registeredDeviceKeepsEmailAndStartOpensLogin() throws Exception {
        DeviceServer server = server();
        try {
            StartActivity activity = start("dev-1");
            // The wait dialog is shown as soon as the screen is created, before the lookup
            // answers.
            assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
            // The email arrives asynchronously, so the test waits for it before checking both the
            // email and the closed dialog.
            RunApp.await(() -> "one@example.com".equals(Utils.EMAIL_ADDRESS));
            assertEquals("one@example.com", Utils.EMAIL_ADDRESS);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            activity.findViewById(R.id.btn_start).performClick();
            assertEquals(LoginActivity.class.getName(), next(activity));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void unregisteredOrUnreachableStartOpensSignup() throws Exception {
        DeviceServer server = server();
        try {
            // The array is built before the first assignment, so it holds the live server URL
            // first and then the unreachable one. Both a failed match and a failed connection must
            // lead to sign-up, with no email stored.
            for (String url : new String[] {Utils.DEVICEID_FOLDER_URL, "http://127.0.0.1:1/"}) {
                Utils.DEVICEID_FOLDER_URL = url;
                // dev-2 is registered under another pseudo ID
                StartActivity activity = start("dev-2");
                RunApp.await(() -> !ShadowDialog.getLatestDialog().isShowing());
                activity.findViewById(R.id.btn_start).performClick();
                assertEquals(SignupActivity.class.getName(), next(activity));
                assertEquals(null, Utils.EMAIL_ADDRESS);
            }
        } finally {
            server.stop();
        }
    }
}
