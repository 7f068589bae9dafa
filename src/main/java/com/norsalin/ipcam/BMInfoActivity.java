/*
 * Reads the app's own package info and shows its label and a version string formatted from
 * versionName and versionCode. While the screen is in the foreground it registers the home key and
 * screen off receivers, and drops them again in onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

/**
 * About screen: the app's name and version, read from its package info.
 */
public class BMInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_info_activity);
		TextView name = (TextView) findViewById(R.id.bm_info_name);
		TextView version = (TextView) findViewById(R.id.bm_info_version);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			name.setText(info.applicationInfo.loadLabel(getPackageManager()));
			version.setText(getString(R.string.bm_info_version, info.versionName, info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be read, both views keep their layout text.
			e.printStackTrace();
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground; onPause undoes both.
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
