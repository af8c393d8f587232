/*
 * Application subclass that runs once per process, before any activity starts. On Oreo and later
 * it registers two notification channels. It then starts a StatusListener bound to the application
 * context and writes fixed configuration into static fields of the library's Utils and
 * MainActivity. Screens read these values later, so whatever is assigned here is what they see
 * unless other code overwrites the statics afterwards.
 */
package best.vpn.pro;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import best.vpn.pro.utils.Constants;

import de.blinkt.openvpn.activities.MainActivity;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.utils.Utils;

public class App extends Application {

    /**
     * Held in a field so the listener initialised below stays referenced by the application for as
     * long as the process runs.
     */
    private StatusListener mStatus;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo notification channels are set up in advance
            createNotificationChannels();
        }

        mStatus = new StatusListener();
        // The application context is passed rather than an activity, so the listener is tied to
        // the process and not to any single screen.
        mStatus.init(getApplicationContext());

        Utils.DEVICEID_FOLDER_URL = Constants.DEVICEID_FOLDER_URL;

        Utils.CLIENT = "client01";
        Utils.VPN_PRICE = "\u00a32.50";
        // This trial length is set independently of the "Free for 7 days" label hard-coded in
        // StartActivity, so changing one does not update the other.
        Utils.TRIAL_PERIOD = 7;
        MainActivity.VERSION_CODE = "http://203.0.113.10/users/client01/VersionCode.txt";
        MainActivity.VERSION_LOCATION = "http://203.0.113.10/users/client01/VersionLocation.txt";
        Utils.IS_APP_STORE = true;
    }

    /**
     * Creates a minimal-importance background channel with lights off and a default-importance
     * status channel with blue lights. If a channel ID already exists, later calls only refresh
     * its name and description; the importance the user already has is kept.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        // Create the NotificationChannels, but only on API 26+

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        CharSequence name = getString(R.string.channel_name_background);
        // IMPORTANCE_MIN keeps notifications on this channel silent and out of the status bar.
        int importance = NotificationManager.IMPORTANCE_MIN;

        NotificationChannel mChannel = new NotificationChannel("openvpn_bg", name, importance);
        mChannel.setDescription(getString(R.string.channel_description_background));
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.DKGRAY);
        mNotificationManager.createNotificationChannel(mChannel);

        name = getString(R.string.channel_name_status);
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        mChannel = new NotificationChannel("openvpn_newstat", name, importance);
        mChannel.setDescription(getString(R.string.channel_description_status));
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mNotificationManager.createNotificationChannel(mChannel);
    }
}
