/*
 * Checks a camera's uid and password by connecting to it, and if that works, saves it as a new
 * camera. onCreate reads the "uid" intent extra into a label and a default name. actionSubmit
 * validates the form, shows a progress dialog and starts bgProcess on a worker thread. bgProcess
 * opens an IOTC session and an AV client as "admin" only to test the password, then builds a
 * MyCamera, connects and starts it, and stores it in the application. bgProcessEnd reports the
 * outcome on the UI thread.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;

public class ABC_AddCameraActivity2 extends Activity {

	/**
	 * Shown by actionSubmit before the worker thread starts, so bgProcessEnd can always dismiss
	 * it.
	 */
	private AlertDialog mAlertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abc_add_camera2);

		// Without the extra, uid is null and the label keeps its layout text.
		String uid = getIntent().getStringExtra("uid");
		if(uid!=null){
			TextView tv = (TextView) findViewById(R.id.textView6);
			tv.setText(uid);
		}
		// The default name is "Camera" plus the first two characters of the uid (fewer, or none,
		// for a shorter or missing uid), e.g. uid "AB12..." gives "CameraAB".
		String name = "Camera"+(uid==null ? "" : uid.substring(0,Math.min(2,uid.length())));
		TextView tv = (TextView) findViewById(R.id.editText);
		tv.setText(name);

	}

	public void actionSubmit(View v){

		// The uid is read again from the intent and may be null; it is passed to bgProcess
		// unchanged.
		String uid = getIntent().getStringExtra("uid");
		final String name, pwd, model;

		TextView tvName = (TextView)findViewById(R.id.editText);
		name = tvName.getText().toString().trim();

		TextView tvPwd =  (TextView)findViewById(R.id.editText2);
		pwd = tvPwd.getText().toString().trim();

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		int id = rg.getCheckedRadioButtonId();
		// With no button checked, or an id not listed, the model stays "610"; the checks are
		// separate ifs, but at most one id can match.
		String modelTemp = "610";
		if(id==R.id.radioButton0){
			modelTemp = "4107";
		}
		if(id==R.id.radioButton1){
			modelTemp = "610";
		}
		if(id==R.id.radioButton2){
			modelTemp = "631";
		}
		if(id==R.id.radioButton3){
			modelTemp = "650";
		}
		if(id==R.id.radioButton4){
			modelTemp = "651";
		}
		if(id==R.id.radioButton5){
			modelTemp = "610PoE";
		}
		model = modelTemp;

		// Both values are trimmed, so whitespace only counts as empty; with both empty only the
		// name warning shows.
		if(name.isEmpty()){
			Toast.makeText(this, R.string.warn_camera_name_empty, Toast.LENGTH_LONG).show();
		}
		else if(pwd.isEmpty()){
			Toast.makeText(this, R.string.warn_camera_password_empty, Toast.LENGTH_LONG).show();
		}
		else {

			Log.d("mark0101", "prepare to add("+uid+","+name+","+model+")");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warn_processing);
			mAlertDialog = builder.show();

			// The connection calls block, so they run off the UI thread; the form values are final
			// so the runnable can capture them.
			new Thread(new Runnable() {
				@Override
				public void run() {
					bgProcess(name, uid, pwd, model);
				}
			}).start();
		}

	}

	private void bgProcess(String name, String uid, String password, String model){

		// The reserved free id is passed to the parallel connect, which returns the session id
		// used from here on, or a negative error.
		int freeSid = IOTCAPIs.IOTC_Get_SessionID();
		Log.d("mark1215","session creating...");
		int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid,freeSid);
		Log.d("mark1215","session -> "+String.valueOf(sid));

		// On failure the reserved id is closed and the negative code goes to bgProcessEnd, which
		// shows it in the toast.
		if(sid < 0){
			IOTCAPIs.IOTC_Session_Close(freeSid);
			Log.d("mark0101", "error sid " +Integer.toString(sid));
			bgProcessEnd(sid);
		}
		else{
			// One-element arrays let avClientStart2 write values back to the caller.
			int[] servType = {-1};
			int[] resend = {0};

			int cid =  AVAPIs.avClientStart2(sid, "admin", password, 30, servType, 0, resend);
			Log.d("mark1214","avclient ->"+String.valueOf(cid));
			if(cid<0){

				IOTCAPIs.IOTC_Session_Close(sid);
				bgProcessEnd(cid);

				if(cid == AVAPIs.AV_ER_WRONG_PASSWORD){
					Log.d("mark0101", "error pwd wrong");
				}
				else{
					Log.d("mark0101", "error cid "+Integer.toString(cid));
				}
			}
			else{
				// The probe client and session are closed before MyCamera opens its own connection
				// with connect and start.
				AVAPIs.avClientStop(cid);
				IOTCAPIs.IOTC_Session_Close(sid);

				MyCamera newCamera = new MyCamera();
				newCamera.mName = name;
				newCamera.mModel = model;
				newCamera.mUID = uid;
				newCamera.mPwd = password;

				Log.d("mark1214","ready to new mycamera("+newCamera.mUID+","+newCamera.mName+","+newCamera.mModel+")");

				newCamera.connect(uid);
				newCamera.start(Camera.DEFAULT_AV_CHANNEL,"admin",newCamera.mPwd);

				// The new camera becomes the current one, and the list is saved before
				// bgProcessEnd finishes the activity.
				BabyMonitorApp app = (BabyMonitorApp) getApplication();
				app.cameraList.add(newCamera);
				app.myCamera = newCamera;
				app.saveCamInfo();

				//register it into server
				final String argUid = newCamera.mUID;	//'final' for thread
				// Registration runs on its own thread, so bgProcessEnd(0) does not wait for it,
				// and its result is never shown; the stored email is null if none was saved.
				new Thread(new Runnable() {
					@Override
					public void run() {
						BabyMonitorApp app = (BabyMonitorApp) getApplication();

						app.jpushBind(argUid);

						SharedPreferences sp = getSharedPreferences("sp1215_account" , 0);
						String email = sp.getString("email",null);

						ELSClient.bindUidOnUser(email, app.myCamera.mUID, app.myCamera.mPwd, app.myCamera.mName, app.myCamera.mModel);

					}
				}).start();

				bgProcessEnd(0);
			}
		}
	}

	/**
	 * A code of 0 finishes the activity, and AV_ER_WRONG_PASSWORD gets its own message. Any other
	 * code is appended after a space to the failure text.
	 */
	private void bgProcessEnd(final int argErrorCode){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mAlertDialog.dismiss();

				if(argErrorCode == 0){
					Toast.makeText(ABC_AddCameraActivity2.this, R.string.warn_operation_succeeded, Toast.LENGTH_LONG).show();
					finish();
				}
				else if(argErrorCode == AVAPIs.AV_ER_WRONG_PASSWORD){
					Toast.makeText(ABC_AddCameraActivity2.this, R.string.warn_connect_camera_wrong_password, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(ABC_AddCameraActivity2.this, getString(R.string.warn_connect_camera_failed)+" "+Integer.toString(argErrorCode), Toast.LENGTH_LONG).show();
				}
			}
		});
	}



}
