/*
 * Launch screen that stores the display size and device identifiers in two static Utils classes,
 * sizes its views as fractions of the screen height, and decides where the start button leads. If
 * a VPN is active or the stay-logged-in preference is set, it forwards straight to MainActivity
 * and finishes. Otherwise GetDeviceId sends the device ID and pseudo ID to the server and stores
 * the response in nextActivity; on "success" SelectEmail then fetches the email address. The start
 * button reads nextActivity: "success" leads to MainActivity or LoginActivity depending on the
 * preference, and anything else leads to SignupActivity.
 */
package best.vpn.pro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.vpn.pro.utils.Utils;
import best.vpn.pro.utils.WaitDialog;

import de.blinkt.openvpn.activities.BaseActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.MainActivity;
import de.blinkt.openvpn.activities.SignupActivity;
import de.blinkt.openvpn.activities.WebActivity;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class StartActivity extends BaseActivity {
    private ImageButton mBtnStart;
    private TextView mTxtTitle;
    private TextView mTxtLogoLabel;
    private TextView mTxtFreeLabel;
    private Button mBtnWebsite;
    private ImageView mImgLogo;
    /**
     * Holds the GetDeviceId response. The initial value is not "success", so tapping start before
     * the request finishes opens signup, as does a failed request that returns an empty string.
     */
    private String nextActivity = "no success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Utils.isLargerThanTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_start);

        // The full display size in pixels is copied into both Utils classes. initUI sizes every
        // view from DEVICE_HEIGHT, so this must run before it.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Utils.DEVICE_WIDTH = metrics.widthPixels;
        Utils.DEVICE_HEIGHT = metrics.heightPixels;
        de.blinkt.openvpn.utils.Utils.DEVICE_WIDTH = Utils.DEVICE_WIDTH;
        de.blinkt.openvpn.utils.Utils.DEVICE_HEIGHT = Utils.DEVICE_HEIGHT;

        // This field holds the pseudo ID built from build properties, not a hardware address, and
        // is sent to the server as the MacAddress parameter.
        Utils.MAC_ADDRESS = getUniquePseudoID();
        de.blinkt.openvpn.utils.Utils.MAC_ADDRESS = Utils.MAC_ADDRESS;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The telephony device ID is preferred; when it is null, ANDROID_ID is used instead.
        if(telephonyManager.getDeviceId() != null) {
            Utils.DEVICE_ID = telephonyManager.getDeviceId();
            de.blinkt.openvpn.utils.Utils.DEVICE_ID = telephonyManager.getDeviceId();
        }
        else {
            Utils.DEVICE_ID = android_id;
            de.blinkt.openvpn.utils.Utils.DEVICE_ID = android_id;
        }
        initUI();

        // The return stops the server check from starting on an activity that is already
        // finishing.
        if(VpnStatus.isVPNActive() || this.getSharedPreferences(LoginActivity.PREF, MODE_PRIVATE).getBoolean("IsStayLogin", false) == true) {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if(!nextActivity.equals("success"))
            new GetDeviceId().execute();


    }

    /**
     * Builds a 9-character string from "35" followed by the last digit of each of seven Build
     * field lengths; for example, a BOARD of length 12 contributes 2. The string's hashCode fills
     * the UUID's high 64 bits and the serial's hashCode fills the low bits, each int sign-extended
     * to a long. The same device values give the same ID on every call.
     */
    public static String getUniquePseudoID() {
        // Pseudo-unique ID built from the lengths of device build properties
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String serial;

        try {
            // Any failure, including a null field value reaching toString, drops to the catch,
            // which uses a fixed serial instead.
            serial = Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }  catch (Exception e) {
            // Fall back to a fixed serial when Build.SERIAL is unavailable
            serial = "serial";
        }

        // Combine the values using the UUID class to create the identifier
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Needs DEVICE_HEIGHT to be set first; if it is zero, every size and margin below becomes
     * zero.
     */
    public void initUI() {
        mTxtTitle = findViewById(R.id.textview_title);
        mBtnStart = findViewById(R.id.btn_start);
        mTxtLogoLabel = findViewById(R.id.textview_logo_label);
        mImgLogo = findViewById(R.id.imageview_logo);
        mTxtFreeLabel = findViewById(R.id.textview_free_label);
        mBtnWebsite = findViewById(R.id.btn_website);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTxtTitle.getLayoutParams();
        params.topMargin = Utils.DEVICE_HEIGHT / 30;
        mTxtTitle.setLayoutParams(params);

        // For a screen 1920 pixels high, the title gets a 64 px top margin and 128 px text.
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 15);

        params = (LinearLayout.LayoutParams)mImgLogo.getLayoutParams();
        params.height = Utils.DEVICE_HEIGHT / 4;
        // At a height of 1920 this gives a 640 x 480 logo, which is a 4:3 box.
        params.width = Utils.DEVICE_HEIGHT / 3;
        mImgLogo.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTxtLogoLabel.getLayoutParams();
        params.topMargin = Utils.DEVICE_HEIGHT / 70;
        mTxtLogoLabel.setLayoutParams(params);

        mTxtLogoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 35);

        params = (LinearLayout.LayoutParams)mBtnStart.getLayoutParams();
        params.height = Utils.DEVICE_HEIGHT / 10;
        // The width keeps a 271:111 ratio to the height using integer arithmetic: 1920/10 = 192,
        // 192*271 = 52032, and 52032/111 = 468 px.
        params.width = (Utils.DEVICE_HEIGHT / 10) * 271 / 111;
        mBtnStart.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTxtFreeLabel.getLayoutParams();
        params.topMargin = Utils.DEVICE_HEIGHT / 70;
        mTxtFreeLabel.setLayoutParams(params);

        mTxtFreeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 30);
        mBtnWebsite.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 45);

        mTxtTitle.setText(getApplicationName(this));
        mTxtFreeLabel.setText("Free for 7 days");
        mBtnWebsite.setText("");

        if("".isEmpty())
            mBtnWebsite.setVisibility(View.INVISIBLE);

        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch calls finish, so pressing back from the next screen does not return
                // here.
                if(nextActivity.equals("success")) {
                    if(getSharedPreferences(LoginActivity.PREF, MODE_PRIVATE).getBoolean("IsStayLogin", false) == true) {
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
                else {
                    Intent intent = new Intent(StartActivity.this, SignupActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        mBtnWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://";
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can handle ACTION_VIEW, the in-app WebActivity is used
                    // instead. Its static loadUrl is set before startActivity so that the new
                    // screen can read it.
                    Intent intent = new Intent(StartActivity.this, WebActivity.class);
                    WebActivity.loadUrl = url;
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A labelRes of 0 means the label was given as a literal rather than a resource, so
     * nonLocalizedLabel is used in that case.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Sends the same two parameters to selectEmail.php and stores the raw response body in
     * Utils.EMAIL_ADDRESS from the background thread. On IOException the field is left unchanged
     * and an empty string is returned.
     */
    public class SelectEmail extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String strRes = "";
            HttpClient httpclient1 = new DefaultHttpClient();
            try {
                List<NameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("DeviceID", Utils.DEVICE_ID));
                params1.add(new BasicNameValuePair("MacAddress", Utils.MAC_ADDRESS));


                // Encodes the pairs as a UTF-8 query string of the form
                // DeviceID=...&MacAddress=..., which is appended after the "?".
                String paramString = URLEncodedUtils.format(params1, "utf-8");
                String url = Utils.DEVICEID_FOLDER_URL + "selectEmail.php?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpclient1.execute(httpGet);
                strRes = EntityUtils.toString(response.getEntity());
                Utils.EMAIL_ADDRESS = strRes;




            } catch (IOException e) {
            } finally {
                // Runs in finally so the client's connections are released whether or not the
                // request succeeded.
                httpclient1.getConnectionManager().shutdown();
            }

            return strRes;
        }

        @Override
        protected void onPostExecute(String strRes) {

        }

    }


    /**
     * Shows a WaitDialog while GetDeviceID.php is queried with the device ID and pseudo ID, then
     * records the reply. The response body is returned as is, or an empty string on IOException.
     */
    public class GetDeviceId extends AsyncTask<String, Void, String> {
        WaitDialog spinner;
        @Override
        protected void onPreExecute()
        {
            // Created in onPreExecute, which runs on the UI thread before the background work, so
            // the dialog is already showing while the request is made.
            spinner = new WaitDialog(StartActivity.this);
            spinner.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String strRes = "";
            HttpClient httpclient1 = new DefaultHttpClient();
            try {
                List<NameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("DeviceID", Utils.DEVICE_ID));
                params1.add(new BasicNameValuePair("MacAddress", Utils.MAC_ADDRESS));


                String paramString = URLEncodedUtils.format(params1, "utf-8");
                String url = Utils.DEVICEID_FOLDER_URL + "GetDeviceID.php?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpclient1.execute(httpGet);
                strRes = EntityUtils.toString(response.getEntity());




            } catch (IOException e) {
            } finally {
                httpclient1.getConnectionManager().shutdown();
            }
            return strRes;
        }

        @Override
        protected void onPostExecute(String strRes) {
            spinner.dismiss();
            // The comparison below is an exact match with no trimming, so a reply with extra
            // whitespace counts as a failure and the start button leads to signup.
            nextActivity = strRes;

            // The email lookup is started only after a successful device check.
            if(strRes.equals("success"))
                new SelectEmail().execute();

        }

    }
}
