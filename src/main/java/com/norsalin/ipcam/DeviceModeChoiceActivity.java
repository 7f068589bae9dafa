/*
 * Lets the user choose which kind of camera to add. Five buttons each open BMAddDeviceListActivity
 * with a fixed "model" string extra. The two public methods that take a View open either the LAN
 * search screen or the one-key Wi-Fi preparation screen for model "4107". The home-key and
 * screen-off receivers are registered in onResume and removed in onPause, so they are active only
 * while this screen is in the foreground.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class DeviceModeChoiceActivity extends Activity {
	private TextView titleText;
	private Button add_camera, add_camera0, add_camera1, add_camera2,
			add_camera3, add_camera4, add_camera5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_add_device_layout);
		// initView must run after setContentView, because findViewById only finds views in the
		// layout that has already been inflated.
		initView();
	}

	// LAN Search
	public void actionLANsearch(View view) {
		Log.d("mark0112", "btnAction: LAN Search");
		// Nothing is passed to the LAN search screen; that screen starts with no model chosen.
		Intent intent = new Intent(this, ABC_LanSearchActivity.class);
		startActivity(intent);
	}

	public void action4107(View view) {
		Log.d("mark0723", "btnAction: choose 4107");
		// The "model" extra tells the Wi-Fi preparation screen which device type it is setting up;
		// here it is the literal "4107".
		Intent intent = new Intent(this, IMC_OneKeyConfig_PrepareWifi_Activity.class);
		intent.putExtra("model", "4107");
		startActivity(intent);

	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.bm_title_text);
		titleText.setText(R.string.bm_add_device_title_text);
		add_camera = (Button) findViewById(R.id.add_camera);
		add_camera1 = (Button) findViewById(R.id.add_camera1);
		add_camera2 = (Button) findViewById(R.id.add_camera2);
		add_camera3 = (Button) findViewById(R.id.add_camera3);
		add_camera5 = (Button) findViewById(R.id.add_camera5);
		// The five listeners differ only in the "model" value they pass: add_camera sends "610",
		// add_camera1 "631", add_camera2 "650", add_camera3 "651" and add_camera5 "610PoE".
		add_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceModeChoiceActivity.this,
						BMAddDeviceListActivity.class);
				intent.putExtra("model", "610");
				startActivity(intent);
			}
		});
		add_camera1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceModeChoiceActivity.this,
						BMAddDeviceListActivity.class);
				intent.putExtra("model", "631");
				startActivity(intent);
			}
		});
		add_camera2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceModeChoiceActivity.this,
						BMAddDeviceListActivity.class);
				intent.putExtra("model", "650");
				startActivity(intent);
			}
		});
		add_camera3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceModeChoiceActivity.this,
						BMAddDeviceListActivity.class);
				intent.putExtra("model", "651");
				startActivity(intent);
			}
		});

		add_camera5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceModeChoiceActivity.this,
						BMAddDeviceListActivity.class);
				intent.putExtra("model", "610PoE");
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here rather than in onCreate pairs each registration with the unregister in
		// onPause, so the counts stay balanced over every pause/resume cycle.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this); // 侦听电池事件
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This mirrors onResume; without it the receivers would stay registered to this activity
		// after it leaves the foreground.
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);

	}

}
