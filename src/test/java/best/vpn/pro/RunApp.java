/*
 * A manual driver, not an asserting test. It runs the start screen under Robolectric with settings
 * taken from system properties (server, qualifiers, deviceId, stayLogin, click) and prints what
 * happens. Every setting is applied before the activity is built, because the screen reads the
 * device ID and starts its lookup while it is being created. It then waits for the lookup, clicks
 * one button and prints which screen opened. StartActivityTest reuses await to wait on background
 * work.
 */
package best.vpn.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import best.vpn.pro.utils.Utils;

import de.blinkt.openvpn.activities.LoginActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The app's start (see README).
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    // Idles the main looper until done, for at most five seconds.
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms give the five-second cap. On timeout it simply returns, so each
        // caller must check the condition itself. Sleeping lets other threads progress, and idling
        // runs whatever is queued on the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws InterruptedException {
        // Without -Dserver this points at a local server.
        Utils.DEVICEID_FOLDER_URL = System.getProperty("server", "http://127.0.0.1:8080/");
        // With no qualifiers property, the empty string leaves the default configuration.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Application app = RuntimeEnvironment.getApplication();
        // With no deviceId property the telephony ID is null, so the screen falls back to the
        // Android ID, as the tablet test in StartActivityTest shows.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(System.getProperty("deviceId"));
        // Boolean.getBoolean is true only when the stayLogin property equals "true", ignoring
        // case. commit writes synchronously, so the flag is set before the screen reads it.
        app.getSharedPreferences(LoginActivity.PREF, 0).edit()
                .putBoolean("IsStayLogin", Boolean.getBoolean("stayLogin")).commit();
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels())
            System.out.println("channel " + channel.getId() + ", importance " + channel.getImportance());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("title: " + ((TextView) start.findViewById(R.id.textview_title)).getText()
                + "; " + ((TextView) start.findViewById(R.id.textview_free_label)).getText()
                + "; orientation " + start.getRequestedOrientation()
                + "; device ID " + Utils.DEVICE_ID + "; pseudo ID " + Utils.MAC_ADDRESS);
        // When the VPN is up or stay-login is set, the screen finishes at once and opens the main
        // screen, so there is nothing to wait for or click.
        if (!start.isFinishing()) {
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            // For an unregistered device the email never arrives, so this wait runs the full five
            // seconds and prints null.
            await(() -> Utils.EMAIL_ADDRESS != null);
            System.out.println("wait dialog gone; email: " + Utils.EMAIL_ADDRESS);
            // Any value other than "start" clicks the website button. "website-no-browser" also
            // makes unresolvable intents fail, so the in-app web screen is used instead of a
            // browser.
            String click = System.getProperty("click", "start");
            shadowOf(app).checkActivities(click.equals("website-no-browser"));
            start.findViewById(click.equals("start") ? R.id.btn_start : R.id.btn_website).performClick();
        }
        // This prints null when nothing was started.
        System.out.println("opened: " + shadowOf(start).getNextStartedActivity()
                + "; start screen finishing: " + start.isFinishing());
    }
}
