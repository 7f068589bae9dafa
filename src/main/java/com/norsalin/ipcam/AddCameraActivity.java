/*
 * Entry screen for adding a camera: one button moves on to choosing the camera model and closes
 * this screen, the other just closes it. Home-key and screen-off receivers are active only while
 * it is resumed.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class AddCameraActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_activity);
	}

	/**
	 * Opens the choice of model, which the device list needs. Finishing here means Back from it
	 * skips this screen.
	 */
	public void addCamera(View v) {
		Intent intent = new Intent(this,DeviceModeChoiceActivity.class);
		startActivity(intent);
		finish();
	}

	public void quit(View v) {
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
        // Unregistering here mirrors the registration in onResume, so the receivers are never left
        // registered while another screen is in front.
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

}
