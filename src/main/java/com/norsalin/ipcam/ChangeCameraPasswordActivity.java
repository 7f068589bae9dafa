/*
 * Changes the password of the camera whose uid comes in the launching intent. nextStep checks the
 * fields and runs bgProcess on a new thread. bgProcess opens an IOTC session and an AV client
 * using the old password, sends a 64-byte change request, and waits for the camera's reply. It
 * reports each step to mHandler through numbered messages. On success it replaces any camera with
 * that uid in app.cameraList with one connected using the new password, saves the list, and binds
 * the camera to the account email over HTTP on another thread. Each outcome branch sends 2 (close
 * the progress dialog) before its result code.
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
import android.widget.EditText;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;

public class ChangeCameraPasswordActivity extends Activity {
	private EditText etOriginPassword;
	private EditText etNewPassword;
	private EditText etNewPassword2;
	private AlertDialog adProcessing;

	/**
	 * What each message code does: 1 shows the progress dialog and 2 closes it. 3 reports success
	 * and opens BMHomeActivity on tab 0. 4 reports a failed session and 6 a failed AV client, each
	 * appending the negative code from arg1. 5 means wrong old password, 7 no reply and 8 a
	 * refusal from the camera. adProcessing is set only by 1, so 2 relies on 1 being handled
	 * first. Both are sent from the same worker thread, so they arrive in order.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChangeCameraPasswordActivity.this)
						.setTitle(R.string.warn_processing);
				adProcessing = builder.show();
				break;
			case 2:
				adProcessing.dismiss();
				break;
			case 3:
				Toast.makeText(ChangeCameraPasswordActivity.this,
						R.string.warn_change_password_succeeded,
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(ChangeCameraPasswordActivity.this,
						BMHomeActivity.class);
				intent.putExtra("current_tab_index", 0);
				startActivity(intent);
				break;
			case 4: {
				int sid = msg.arg1;
				Toast.makeText(
						ChangeCameraPasswordActivity.this,
						ChangeCameraPasswordActivity.this
								.getString(R.string.warn_connect_camera_failed)
								+ String.valueOf(sid), Toast.LENGTH_LONG).show();
				break;
			}
			case 5: {
				Toast.makeText(ChangeCameraPasswordActivity.this,
						R.string.warn_connect_camera_wrong_password,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 6: {
				int cid = msg.arg1;
				Toast.makeText(
						ChangeCameraPasswordActivity.this,
						ChangeCameraPasswordActivity.this
								.getString(R.string.warn_connect_camera_failed)
								+ String.valueOf(cid), Toast.LENGTH_LONG).show();
				break;
			}
			case 7:
				Toast.makeText(ChangeCameraPasswordActivity.this,
						R.string.warn_camera_no_response, Toast.LENGTH_LONG)
						.show();
				break;
			case 8:
				Toast.makeText(ChangeCameraPasswordActivity.this,
						R.string.warn_change_password_failed, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_camera_pwd_activity);
		etOriginPassword = (EditText) findViewById(R.id.etOriginPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etNewPassword2 = (EditText) findViewById(R.id.etNewPassword2);

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive
				.unregisterHomeKeyReceiver(ChangeCameraPasswordActivity.this);
		BatteryWatcherReceive
				.unregisterScreenOffReceiver(ChangeCameraPasswordActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive
				.registerHomeKeyReceiver(ChangeCameraPasswordActivity.this);
		BatteryWatcherReceive
				.registerScreenOffReceiver(ChangeCameraPasswordActivity.this);
		
		
	}

	public void nextStep(View view) {
		final String pwdOld = etOriginPassword.getText().toString().trim();
		final String pwdNew = etNewPassword.getText().toString().trim();
		final String pwdNew2 = etNewPassword2.getText().toString().trim();
		Log.d("mark1214", "preparing change pwd");

		// Each empty field has its own message. Unlike the account screen, there is no minimum
		// length here.
		if (pwdOld.isEmpty()) {
			Toast.makeText(this, R.string.warn_origin_password_empty,
					Toast.LENGTH_LONG).show();
		} else if (pwdNew.isEmpty()) {
			Toast.makeText(this, R.string.warn_new_password_empty,
					Toast.LENGTH_LONG).show();
		} else if (pwdNew2.isEmpty()) {
			Toast.makeText(this, R.string.warn_new_password2_empty,
					Toast.LENGTH_LONG).show();
		} else if (!pwdNew.equals(pwdNew2)) {
			Toast.makeText(this, R.string.warn_two_new_password_different,
					Toast.LENGTH_LONG).show();
		} else if (pwdNew.getBytes().length > 32) {
			Toast.makeText(this, R.string.warn_new_password_too_long,
					Toast.LENGTH_LONG).show();
		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					bgProcess(pwdOld, pwdNew);
				}

			}).start();
		}
	}

	private void bgProcess(String pwdOld, String pwdNew) {
		mHandler.sendEmptyMessage(1);

		// The launching intent must carry "uid" as an extra. The success path also reads
		// "cam_name" and "model" from it.
		String uid = getIntent().getExtras().getString("uid");
		BabyMonitorApp app = (BabyMonitorApp) getApplication();

		// Takes the first camera whose uid matches. The variable stays null when there is none.
		MyCamera existSameCamera = null;
		for (MyCamera item : app.cameraList) {
			if (item.mUID.equals(uid)) {
				existSameCamera = item;
				break;
			}
		}
		// A free session id is reserved and then used for the parallel connect. If the connect
		// fails, sid is negative, so the reserved freeSid is the one that gets closed.
		int freeSid = IOTCAPIs.IOTC_Get_SessionID();
		Log.d("mark1215", "session creating...");
		int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, freeSid);
		Log.d("mark1215", "session -> " + String.valueOf(sid));

		if (sid < 0)
		{
			IOTCAPIs.IOTC_Session_Close(freeSid);
			mHandler.sendEmptyMessage(2);
			Message m = new Message();
			m.what = 4;
			m.arg1 = sid;
			mHandler.sendMessage(m);
		} else
		{
			// The one-element arrays are output parameters for avClientStart2. The login user is
			// always "admin", and the old password is what proves access.
			int[] servType = { -1 };
			int[] resend = { 0 };
			int cid = AVAPIs.avClientStart2(sid, "admin", pwdOld, 30, servType, 0,
					resend);
			Log.d("mark1214", "avclient ->" + String.valueOf(cid));

			if (cid < 0)
			{
				IOTCAPIs.IOTC_Session_Close(sid);
				mHandler.sendEmptyMessage(2);

				// A wrong old password gets its own message (5). Any other client error is shown
				// with its code (6).
				if (cid == AVAPIs.AV_ER_WRONG_PASSWORD) {
					mHandler.sendEmptyMessage(5);
				} else {
					Message m = new Message();
					m.what = 6;
					m.arg1 = cid;
					mHandler.sendMessage(m);
				}
			} else
			{
				byte[] oldpassword = pwdOld.getBytes();
				byte[] newpassword = pwdNew.getBytes();
				// Fixed 64-byte request: old password at offset 0, new password at offset 32, both
				// zero-padded. For example, "abc" fills bytes 0–2 and bytes 3–31 stay zero. nextStep
				// lets no new password longer than 32 bytes through. An old password longer than
				// 32 bytes runs into the new-password slot, which is then overwritten.
				byte[] reqBytes = new byte[64];
				System.arraycopy(oldpassword, 0, reqBytes, 0, oldpassword.length);
				System.arraycopy(newpassword, 0, reqBytes, 32,
						newpassword.length);

				// The request is sent as IO control type 0x0332 on the client channel.
				int rst = AVAPIs.avSendIOCtrl(cid, 0x0332, reqBytes,
						reqBytes.length);
				Log.d("mark1214", "send change command -> " + String.valueOf(rst));

				int[] respType = new int[1];
				respType[0] = 0x0;
				byte[] respBytes = new byte[1024];
				// Reads a reply of up to 1024 bytes into respBytes, with a timeout argument of
				// 10000. A negative result means no reply, which is reported as code 7.
				rst = AVAPIs.avRecvIOCtrl(cid, respType, respBytes, 1024, 10000);
				if (rst < 0)
				{
					Log.d("mark1214", "recv IOCtrl failed -> " + String.valueOf(rst));
					AVAPIs.avClientStop(cid);
					IOTCAPIs.IOTC_Session_Close(sid);

					mHandler.sendEmptyMessage(2);
					mHandler.sendEmptyMessage(7);
				} else
				{
					Log.d("mark1214",
							"recv IOCtrl success -> " + Integer.toHexString(rst));

					// The camera's answer is the start of the reply, read big-endian. Zero means
					// it accepted the new password, and any other value is reported as code 8.
					int cameraAnswer = BabyMonitorApp.bytesToIntBigEndian(respBytes);
					Log.d("mark1214", "recv IOCtrl resp->resut = " + cameraAnswer);

					if (cameraAnswer != 0)
					{
						Log.d("mark1214",
								"change failed, maybe new password format error");
						AVAPIs.avClientStop(cid);
						IOTCAPIs.IOTC_Session_Close(sid);

						mHandler.sendEmptyMessage(2);
						mHandler.sendEmptyMessage(8);
					}
					else
					{
						Log.d("mark1214", "ready to new mycamera and bind http");
						// The temporary client and session are closed before MyCamera opens its
						// own connection with the new password.
						AVAPIs.avClientStop(cid);
						IOTCAPIs.IOTC_Session_Close(sid);
						// Only a changed password replaces the existing entry for this uid; every
						// failure path above keeps it.
						if (existSameCamera != null) {
							// The old entry is disconnected before it is removed, so no live
							// camera is left outside the list.
							existSameCamera.disconnect();
							app.cameraList.remove(existSameCamera);
							Log.d("mark1215", "del same uid camera, prepare to re-add it");
						}

						// The replacement camera is built from the intent's "cam_name" and "model"
						// extras plus the uid and new password. It is then connected and started
						// on the default AV channel.
						MyCamera myCamera = new MyCamera();
						myCamera.mName = getIntent()
								.getStringExtra("cam_name");
						myCamera.mModel = getIntent().getStringExtra("model");
						myCamera.mUID = uid;
						myCamera.mPwd = pwdNew;
						Log.d("mark1214", "ready to new mycamera(" + myCamera.mUID
								+ "," + myCamera.mName + ","
								+ myCamera.mModel + ")");
						myCamera.connect(uid);
						myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", myCamera.mPwd);
						app.cameraList.add(myCamera);
						// saveCamInfo runs after the add, so the saved list holds the new entry
						// and not the removed one.
						app.saveCamInfo();
						
						// These final copies let the bind thread read the values once this method
						// moves on.
						final String argUid=myCamera.mUID;
						final String argName=myCamera.mName;
						final String argModel=myCamera.mModel;
						final String argPassword=myCamera.mPwd;
						final SharedPreferences sharedPreferences = getSharedPreferences(
								"sp1215_account", Context.MODE_PRIVATE);
						final String argEmail=sharedPreferences.getString("email", null);
						Log.d("mark1215","get sharedpreferences email:"+argEmail);
						
						new Thread(new Runnable() {

							@Override
							public void run() {
								Log.d("mark1215","http bind("+argEmail+","+argUid+","+argName+","+argModel);
								// The bind runs on its own thread, and its result is not waited
								// for. The success message below is sent right away, whatever the
								// bind returns.
								ELSClient.bindUidOnUser(argEmail, argUid, argPassword, argName, argModel);
							}
					
						}).start();

						mHandler.sendEmptyMessage(2);
						mHandler.sendEmptyMessage(3);
					}

				}
			}
		}
	}
}
