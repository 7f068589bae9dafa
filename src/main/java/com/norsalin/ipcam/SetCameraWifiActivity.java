/*
 * Collects the Wi-Fi name and password the camera should join, then chains two screens to finish
 * adding a camera. onCreate turns Wi-Fi on and fills in the SSID from the phone's current network,
 * along with the password last saved for that SSID. nextStep checks both fields, stores the pair
 * and opens the QR scanner for a result. onActivityResult then bundles the scanned camera id, name
 * and password with the Wi-Fi fields and the "model" extra received at start, and opens
 * ConfigCameraActivity. Home-key and screen-off receivers are registered only between onResume and
 * onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.demo.selfqrcode.CaptureActivity;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.utils.SharedPreferencesUtil;
import com.norsalin.ipcam.utils.Utils;
import com.norsalin.ipcam.utils.WifiAdmin;

public class SetCameraWifiActivity extends Activity {

    private EditText wifissidET;
    private EditText wifipwdET;
    private CheckBox showpassword;
    /**
     * Model string from the launching intent, kept only so it can be passed on to
     * ConfigCameraActivity after the scan.
     */
    private String mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_camera_wifi_activity);

        mModel = getIntent().getStringExtra("model");
        Log.d("mark0312", "get intent arg -> " + mModel);

        // Wi-Fi is switched on before the SSID is read, so the current network name can be filled
        // in below.
        final WifiAdmin wifi = new WifiAdmin(this);
        wifi.openWifi();

        wifissidET = (EditText) findViewById(R.id.wifissid);
        wifipwdET = (EditText) findViewById(R.id.wifipwd);
        // Starts masked so the field matches the unchecked "show password" box.
        wifipwdET.setTransformationMethod(new PasswordTransformationMethod());
        wifissidET.setText(Utils.getSSID(wifi.getSSID()));
        // A null return means no password was saved for this SSID, and the field is then left
        // empty.
        if (SharedPreferencesUtil.getLastWifiAndPassword(this,
                Utils.getSSID(wifi.getSSID())) != null) {
            wifipwdET.setText(SharedPreferencesUtil.getLastWifiAndPassword(
                    this, Utils.getSSID(wifi.getSSID())));
        }

        showpassword = (CheckBox) findViewById(R.id.showpassword);
        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    wifipwdET
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    wifipwdET
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
            }
        });

    }

    /**
     * Both fields are trimmed first, so a name or password made only of spaces is rejected with a
     * toast. Nothing is saved or launched until both are non-empty.
     */
    public void nextStep(View view) {
        String ssid = wifissidET.getText().toString().trim();
        String pswd = wifipwdET.getText().toString().trim();
        if (ssid.isEmpty()) {
            Toast.makeText(this, R.string.warn_wifi_name_empty, Toast.LENGTH_LONG).show();
        } else if (pswd.isEmpty()) {
            Toast.makeText(this, R.string.warn_wifi_password_empty, Toast.LENGTH_LONG).show();
        } else {
            // The pair is saved before scanning, so onCreate can restore this password the next
            // time the same SSID is current.
            SharedPreferencesUtil.setLastWifiAndPassword(this, wifissidET
                            .getText().toString().trim(), wifipwdET.getText()
                            .toString().trim());
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply must carry a non-null data Intent. The request code is not checked,
        // and a cancelled scan does nothing and leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            String uid = data.getStringExtra("uid");
            String name = data.getStringExtra("name");
            String pswd = data.getStringExtra("password");
            // The Wi-Fi values are read from the fields again here, so any edits made after
            // nextStep are what gets passed on.
            String ssid_name = wifissidET.getText().toString().trim();
            String ssid_pswd = wifipwdET.getText().toString().trim();
            Intent intent = new Intent(this, ConfigCameraActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("cam_name", name);
            intent.putExtra("cam_password", pswd);
            intent.putExtra("model", mModel);
            intent.putExtra("wifi_ssid", ssid_name);
            intent.putExtra("wifi_password", ssid_pswd);
            Log.d("mark0312", "get intent arg -> " + mModel + ","
                    + uid + "," + name + "/" + ssid_name);
            startActivity(intent);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the receivers are registered only while this screen is in the
        // foreground.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

}
