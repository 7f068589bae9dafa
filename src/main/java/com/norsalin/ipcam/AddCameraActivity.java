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
	 * Finishing here means Back from the device list skips this screen.
	 */
	public void addCamera(View v) {
		Intent intent = new Intent(this,BMAddDeviceListActivity.class);
		startActivity(intent);
		finish();
	}

	public void quit(View v) {
		finish();
	}

	/**
	 * Paired with onPause so the receivers are registered only while visible.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerHomeKeyReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterHomeKeyReceiver(this);
    }

}
