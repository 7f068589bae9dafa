/*
 * Changes the camera's password: actionSubmit checks the three fields, keeps the new password in
 * mNewPassword and sends a 818 request with the old and new values, and receiveIOCtrlData handles
 * the 819 reply. On a zero result it stores the new password on the shared camera, saves the
 * camera info and binds the camera to the account email read from preferences, all on a new
 * thread; any other result shows a failure toast. The progress bar is shown on submit and hidden
 * when the reply arrives.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class SP_ChangePassword_Activity extends Activity implements IRegisterIOTCListener {
	/**
	 * Set only when a request is sent and read only after a zero 819 result, so it carries the
	 * submitted value across the round trip; a second submit before the reply overwrites it.
	 */
	private String mNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sp_change_password);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BabyMonitorApp app = (BabyMonitorApp) getApplication();
		// Paired with the unregister in onPause; the 819 reply is handled through this
		// registration.
		app.myCamera.registerIOTCListener(this);
		Log.d("mark0312", "Change pwd of Camera(" + app.myCamera.mUID + "," + app.myCamera.mName + ","
				+ app.myCamera.mModel + ")");
	}

	@Override
	protected void onPause() {
		super.onPause();
		BabyMonitorApp app = (BabyMonitorApp) getApplication();
		app.myCamera.unregisterIOTCListener(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// change password response
		if (avIOCtrlMsgType == 819) {
			// Reads the result from the start of the reply; 0 means success and any other value is
			// treated as failure.
			int rst = BabyMonitorApp.bytesToInt(data, 0);
			Log.d("mark0312", "change pwd resp -> " + String.valueOf(rst));

			// update UI
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
					progressBar.setVisibility(View.INVISIBLE);
					if (rst == 0) {
						Toast.makeText(SP_ChangePassword_Activity.this, R.string.warn_change_password_succeeded,
								Toast.LENGTH_LONG).show();

						// update local camera info and the account binding
						new Thread(new Runnable() {
							@Override
							public void run() {
								BabyMonitorApp app = (BabyMonitorApp) getApplication();
								app.myCamera.mPwd = mNewPassword;
								app.saveCamInfo();

								SharedPreferences preferences = getSharedPreferences("sp1215_account",
										Context.MODE_PRIVATE);
								// getString returns null when no email has been stored, and that
								// null is passed on as is.
								String argEmail = preferences.getString("email", null);
								ELSClient.bindUidOnUser(argEmail, app.myCamera.mUID, app.myCamera.mPwd,
										app.myCamera.mName, app.myCamera.mModel);
							}
						}).start();
					} else {
						Toast.makeText(SP_ChangePassword_Activity.this, R.string.warn_change_password_failed,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	public void actionSubmit(View v) {
		Log.d("mark0312", "change password action in ");
		EditText etOldPwd = (EditText) findViewById(R.id.editText4);
		EditText etNewPwd1 = (EditText) findViewById(R.id.editText3);
		EditText etNewPwd2 = (EditText) findViewById(R.id.editText7);
		// Each field is trimmed, so leading and trailing spaces never become part of a password
		// and all-space input counts as empty.
		String pwdOld = etOldPwd.getText().toString().trim();
		String pwdNew1 = etNewPwd1.getText().toString().trim();
		String pwdNew2 = etNewPwd2.getText().toString().trim();

		if (pwdOld.isEmpty()) {
			Log.d("mark0312", "warn, old pwd empty");
			Toast.makeText(this, R.string.warn_camera_password_empty, Toast.LENGTH_LONG).show();
			return;
		}
		if (pwdNew1.isEmpty()) {
			Log.d("mark0312", "warn, new pwd 1 empty");
			Toast.makeText(this, R.string.warn_new_password_empty, Toast.LENGTH_LONG).show();
			return;
		}
		if (pwdNew2.isEmpty()) {
			Log.d("mark0312", "warn, new pwd 2 empty");
			Toast.makeText(this, R.string.warn_new_password2_empty, Toast.LENGTH_LONG).show();
			return;
		}
		// Checked after the empty checks, so only the first problem found is reported.
		if (!pwdNew1.equals(pwdNew2)) {
			Log.d("mark0312", "warn, new pwds same");
			Toast.makeText(this, R.string.warn_two_new_password_different, Toast.LENGTH_LONG)
					.show();
			return;
		}

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar.setVisibility(View.VISIBLE);
		BabyMonitorApp app = (BabyMonitorApp) getApplication();
		// Stored before sending so the reply handler can use it.
		mNewPassword = pwdNew1;
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
				AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(pwdOld, pwdNew1));
	}
}
