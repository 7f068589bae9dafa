/*
 * Collects the Wi-Fi name and password before the camera setup continues in
 * IM_BelianConfigActivity. The screen starts on a guide layout. actionPrepared swaps in the form,
 * fills the name from the current connection, and restores a password saved for that same name.
 * nextStep reads the fields that actionPrepared assigned, so it must run after it. nextStep checks
 * that both fields are filled and saves them together under "ssid" and "password" in the
 * "180612_saved_wifi" preferences before starting the next activity.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsalin.ipcam.utils.Utils;

public class IMC_OneKeyConfig_PrepareWifi_Activity extends Activity {

	/**
	 * wifi SSID
	 */
	EditText etWifiName;
	/**
	 * wifi 密码
	 */
	EditText etWifiPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_4104_setup);
	}

	public void actionPrepared(View view) {
		// The whole content view is replaced, so the form views exist only after this call and are
		// looked up afterwards.
		setContentView(R.layout.activity_akey);

		String wifi = getWifiName();

		etWifiPassword = (EditText) findViewById(R.id.et_wifi_psd);
		etWifiName = (EditText) findViewById(R.id.et_wifi_name);
		etWifiName.setText(wifi);

		SharedPreferences sp = getSharedPreferences("180612_saved_wifi", Context.MODE_PRIVATE);
		String ssid_saved = sp.getString("ssid", null);
		String psw_saved = sp.getString("password", "000000");

		// A saved password is restored only for the network now connected. If getWifiName returned
		// null, equals is false and the field stays empty.
		if (ssid_saved != null && ssid_saved.equals(wifi)) {
			etWifiPassword.setText(psw_saved);
		}
	}

	public void nextStep(View view) {
		String ssid = etWifiName.getText().toString().trim();
		String pswd = etWifiPassword.getText().toString().trim();
		// Trimming means a name made only of spaces, such as "  ", becomes "" and is rejected
		// here.
		if (ssid.length() == 0) {
			Toast.makeText(this, "Wifi Name is required", Toast.LENGTH_LONG).show();
			return;
		}

		if (pswd.length() == 0) {
			Toast.makeText(this, "Wifi Password is required", Toast.LENGTH_LONG).show();
			return;
		}

		SharedPreferences sp = getSharedPreferences("180612_saved_wifi", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ssid", ssid);
		editor.putString("password", pswd);
		// Both keys are written in one edit, so a saved SSID always has a password stored with it.
		editor.apply();

		Intent intent = new Intent(IMC_OneKeyConfig_PrepareWifi_Activity.this, IM_BelianConfigActivity.class);
		startActivity(intent);
	}

	public String getWifiName() {
		WifiManager mWifiManager;
		mWifiManager = (WifiManager) getApplication().getSystemService(Service.WIFI_SERVICE);
		WifiInfo mWifiInfo;
		mWifiInfo = mWifiManager.getConnectionInfo();
		String unicodeName = null;
		// With no connection info, null is returned and the name field is left blank.
		if (mWifiInfo != null) {
			unicodeName = mWifiInfo.getSSID();
			unicodeName = Utils.getSSID(unicodeName);
		}
		return unicodeName;
	}
}
