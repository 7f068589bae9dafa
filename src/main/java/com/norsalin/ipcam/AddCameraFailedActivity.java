/*
 * Shown when adding a camera fails. It keeps the uid and model it was given and, when the user
 * retries, hands them to the Wi-Fi setup screen and closes itself. Receivers for the home key and
 * screen-off are active only between onResume and onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class AddCameraFailedActivity extends Activity{
	private String uid;
	private String model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_failed_activity);
		// Both extras are required, because getExtras() returns null if the starting intent
		// carried no extras.
		uid = getIntent().getExtras().getString("uid");
		model = getIntent().getExtras().getString("model");
	}
	
	public void jumpToSetWiFi(View v) {
		Intent intent = new Intent(this,SetCameraWifiActivity.class);
		intent.putExtra("model", model);
		// The key changes case here: this screen was given "uid", but the setup screen is passed
		// "UID".
		intent.putExtra("UID", uid);
		startActivity(intent);
		finish();
		
	}

	@Override
    protected void onResume() {
        super.onResume();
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
