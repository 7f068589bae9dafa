/*
 * Shown after a camera is found; the user either keeps the default password or goes on to change
 * it. Keeping it runs bgProcess on a worker thread, which replaces any camera with the same UID in
 * the app's list, connects and starts the new camera, and saves the list. It then binds the UID to
 * the stored account email and the push service on another thread. The worker reports to mHandler
 * on the main thread: message 1 shows a processing dialog, 2 dismisses it, and 3 shows success and
 * opens the home screen on tab 0.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.Camera;

public class AddCameraSuccessActivity extends Activity {

	private String uid;
	private String model;

	/**
	 * Set only by message 1 and read by message 2. Both are sent from the same thread to the same
	 * handler, so they are handled in order and the dialog exists by the time it is dismissed.
	 */
	private AlertDialog adProcessing;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 1:

				AlertDialog.Builder bd = new AlertDialog.Builder(
						AddCameraSuccessActivity.this)
						.setTitle(R.string.warn_processing);

				adProcessing = bd.show();
				break;
			case 2:

				adProcessing.dismiss();
				break;
			case 3:

				Toast.makeText(AddCameraSuccessActivity.this,
						R.string.warn_operation_succeeded, Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(AddCameraSuccessActivity.this,
						BMHomeActivity.class);
				intent.putExtra("current_tab_index", 0);
				startActivity(intent);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_success_activity);
		uid = getIntent().getExtras().getString("uid");
		model = getIntent().getExtras().getString("model");
		
	}

	public void actionSkipChangePassword(View v) {
		String uid = getIntent().getStringExtra("uid");
		// The camera password is the app's configured default string, not a value from the intent.
		final String pwd = getString(R.string.config_default_password);
		final String name = getIntent().getStringExtra("cam_name");
		final String model = getIntent().getStringExtra("model");

		Log.d("mark1214", "prepare adding camera with default password[" + uid
				+ "," + name + "," + model);

		new Thread(new Runnable() {
			public void run() {
				bgProcess(uid, pwd, name, model);
			}
		}).start();

	}

	/**
	 * Runs on a worker thread. Any camera with the same UID is disconnected and removed first, so
	 * the list keeps one entry per UID.
	 */
	private void bgProcess(String uid, String password, String name,
			String model) {
		mHandler.sendEmptyMessage(1);

		final BabyMonitorApp app = (BabyMonitorApp) getApplication();

		MyCamera existSameCamera = null;
		// The break ends the loop before the list is changed, so the remove below never happens
		// during iteration.
		for (MyCamera mc : app.cameraList) {
			if (mc.mUID.equals(uid)) {
				existSameCamera = mc;
				break;
			}
		}

		if (existSameCamera != null) {
			existSameCamera.disconnect();
			app.cameraList.remove(existSameCamera);
			Log.d("mark1215", "del same uid camera, prepare to re-add it");
		}

		// 创建新camera
		MyCamera myCamera = new MyCamera();
		myCamera.mName = name;
		myCamera.mModel = model;
		myCamera.mUID = uid;
		myCamera.mPwd = password;

		Log.d("mark1214", "ready to new mycamera(" + myCamera.mUID + ","
				+ myCamera.mName + "," + myCamera.mModel
				+ ")");

		myCamera.connect(uid);
		// Connects by UID, then starts the default AV channel with the fixed user "admin" and the
		// chosen password.
		myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", myCamera.mPwd);

		app.cameraList.add(myCamera);
		app.saveCamInfo();

		// These are copied into finals so the nested runnable can capture them, and the network
		// bind runs without blocking this worker.
		final String argUid = myCamera.mUID;
		final String argName = myCamera.mName;
		final String argModel = myCamera.mModel;
		final String argPassword = myCamera.mPwd;
		SharedPreferences sp = getSharedPreferences("sp1215_account",
				Context.MODE_PRIVATE);
		// The email is null if logout has cleared it, and it is passed to the bind unchanged.
		final String argEmail = sp.getString("email", null);
		Log.d("mark1215", "get sharedpreferences email:" + argEmail);
		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.d("mark1215", "http bind(" + argEmail + "," + argUid + ","
						+ argName + "," + argModel);
				ELSClient.bindUidOnUser(argEmail, argUid, argPassword, argName,
						argModel);
				BabyMonitorApp app = (BabyMonitorApp) getApplication();
				app.jpushBind(argUid);
			}
		}).start();

		// These are sent without waiting for the bind thread, so success is shown even if the
		// server bind has not finished.
		mHandler.sendEmptyMessage(2);
		mHandler.sendEmptyMessage(3);
	}

	public void jumpToSetName(View v) {
		String uid = getIntent().getStringExtra("uid");
		String pwd = getIntent().getStringExtra("cam_password");
		String name = getIntent().getStringExtra("cam_name");
		String model = getIntent().getStringExtra("model");

		Log.d("mark1214", "prepare adding camera with new password[" + uid
				+ "," + name + "," + model);
		// The password-change screen gets all four values, and this screen closes so that Back
		// does not return here.
		Intent intent = new Intent(this, ChangeCameraPasswordActivity.class);
		intent.putExtra("model", model);
		intent.putExtra("uid", uid);
		intent.putExtra("cam_name", name);
		intent.putExtra("cam_password", pwd);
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
