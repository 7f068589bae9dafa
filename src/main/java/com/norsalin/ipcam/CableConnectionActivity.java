/*
 * Guides the user through connecting a camera by cable, then adds the scanned camera to the app.
 * changeGifView and the back button move an index between three steps, each with its own animation
 * and tips. From the last step the QR scanner opens, and its result starts bgProcess on a worker
 * thread. bgProcess test-connects with the scanned UID and password, and only if that works does
 * it replace any camera with the same UID, save the list and bind the camera on the server.
 * Progress and errors reach the UI only as mHandler messages built on SCAN_CODE.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.selfqrcode.CaptureActivity;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.norsalin.ipcam.view.GifView;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CableConnectionActivity extends Activity {
	private GifView setup;
	private TextView tips;
	private TextView step;
	private Button back;
	/**
	 * Current guide step: 0 is the model-specific cabling animation, 1 is setup2, and 2 is setup3,
	 * where the next tap opens the scanner.
	 */
	private int index = 0;
	private String model;
	/**
	 * Request code for the scanner; onActivityResult acts only on this code with RESULT_OK.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	/**
	 * Base of the handler message codes; cases SCAN_CODE through SCAN_CODE+7 are offsets from it.
	 */
	private final int SCAN_CODE = 1;
	private AlertDialog adProcessing;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_guide_activity1);
		// The launching intent must carry a "model" extra, as every step compares it.
		model = getIntent().getExtras().getString("model");
		setup = (GifView) findViewById(R.id.setup);
		tips = (TextView) findViewById(R.id.tips);
		step = (TextView) findViewById(R.id.step);
		setup.setPaused(false);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from step 1 restores the step-0 animation and tips chosen by model, and
				// hides back again since step 0 has nothing before it. Back from step 2 returns to
				// setup2.
				if (index == 1) {
					index--;
					setup.setPaused(true);
					// A model outside this list gets no new movie resource, so the last one shown
					// stays on screen.
					if (model.equals("631") || model.equals("631N"))
						setup.setMovieResource(R.drawable.setup4);
					else if (model.equals("650"))
						setup.setMovieResource(R.drawable.sixfivezero);
					else if (model.equals("610") || model.equals("610N"))
						setup.setMovieResource(R.drawable.sixonezero);
					else if (model.equals("651"))
						setup.setMovieResource(R.drawable.sixfiveone);
					else if (model.equals("610PoE"))
						setup.setMovieResource(R.drawable.sixonezeropoe);
					setup.setPaused(false);
					if (model.equals("610PoE"))
						tips.setText(R.string.add_poe);
					else
						tips.setText(R.string.add_tips10);
					back.setVisibility(View.GONE);
					step.setText(R.string.step_1);
				} else if (index == 2) {
					index--;
					setup.setPaused(true);
					setup.setMovieResource(R.drawable.setup2);
					setup.setPaused(false);
					tips.setText(R.string.add_tips7);
					step.setText(R.string.step_2);
				}
			}
		});
		// Same model-to-animation choice as the back button's step-0 branch; both must list the
		// same models.
		if (model.equals("631") || model.equals("631N"))
			setup.setMovieResource(R.drawable.setup4);
		else if (model.equals("650"))
			setup.setMovieResource(R.drawable.sixfivezero);
		else if (model.equals("610") || model.equals("610N"))
			setup.setMovieResource(R.drawable.sixonezero);
		else if (model.equals("651"))
			setup.setMovieResource(R.drawable.sixfiveone);
		else if (model.equals("610PoE"))
			setup.setMovieResource(R.drawable.sixonezeropoe);
		if (model.equals("610PoE"))
			tips.setText(R.string.add_poe);
		else
			tips.setText(R.string.add_tips10);
	}

	/**
	 * Advances one step for index 0 or 1. At index 2 it does not advance but pauses the animation
	 * and starts the scanner with isOnekey false.
	 */
	public void changeGifView(View view) {
		if (index == 1) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup3);
			setup.setPaused(false);
			index++;
			tips.setText(R.string.add_tips8);
			back.setVisibility(View.VISIBLE);
			step.setText(R.string.step_3);
		} else if (index == 0) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup2);
			setup.setPaused(false);
			index++;
			tips.setText(R.string.add_tips7);
			back.setVisibility(View.VISIBLE);
			step.setText(R.string.step_2);
		} else if (index == 2) {
			setup.setPaused(true);
			Intent intent = new Intent(CableConnectionActivity.this, CaptureActivity.class);
			intent.putExtra("isOnekey", false);
			startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	}

	/**
	 * Since the pattern uses *, an empty string also counts as numeric and returns true.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A scan needs the uid, password and name extras; the model comes from the launching
		// intent.
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK) {
			final String uid = intent.getStringExtra("uid");
			final String pwd = intent.getStringExtra("password");
			final String name = intent.getStringExtra("name");
			final String model = getIntent().getStringExtra("model");
			Log.d("mark1216", "prepare add cable device(" + uid + "," + name + "," + model);
			// bgProcess makes blocking network calls, so it runs on a new thread and reports back
			// only through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					bgProcess(uid, pwd, name, model);
				}
			}).start();
		}
	}

	private void bgProcess(String uid, String pwd, String name, String model) {
        // Shows the processing dialog first; every return below sends SCAN_CODE+1 to dismiss it
        // before its result message. One handler keeps this order, so adProcessing is set before
        // dismiss runs.
        mHandler.sendEmptyMessage(SCAN_CODE);

        // step 0: find a duplicate uid in cameraList
        BabyMonitorApp app = (BabyMonitorApp) getApplication();
        // Only the first entry whose UID matches exactly, case-sensitive, is disconnected and
        // removed once the trial login succeeds (step 3), so re-adding replaces it instead of
        // duplicating it.
        MyCamera delCamera = null;
        for (MyCamera camera : app.cameraList) {
            if (camera.mUID.equals(uid)) {
                delCamera = camera;// remove later
                Log.d("mark1216", "camera exists in list");
                break;
            }
        }

        // step 1: create session
        int sid;
        // Reserves a free session id before connecting. On failure it is this id that is closed,
        // since the negative return is only an error code.
        int freeSid = IOTCAPIs.IOTC_Get_SessionID();
        Log.d("mark1216", "session creating...");
        sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, freeSid);
        Log.d("mark1216", "session -> " + String.valueOf(sid));
        // Example: a return of -x is passed as arg1 and appended to the failure text by
        // SCAN_CODE+3.
        if (sid < 0) {
            IOTCAPIs.IOTC_Session_Close(freeSid);
            mHandler.sendEmptyMessage(SCAN_CODE + 1);
            Message msg = new Message();
            msg.what = SCAN_CODE + 3;
            msg.arg1 = sid;
            mHandler.sendMessage(msg);
            return;
        }

        // step 2: start avclient
        int[] servType = {-1};
        int[] resend = {0};
        // Logs in as "admin" with the scanned password to prove the credentials before anything is
        // stored.
        int result = AVAPIs.avClientStart2(sid, "admin", pwd, 30, servType, 0, resend);
        Log.d("mark1216", "avclient ->" + String.valueOf(result));
        if (result < 0) {
            IOTCAPIs.IOTC_Session_Close(sid);
            mHandler.sendEmptyMessage(SCAN_CODE + 1);
            // A wrong password gets its own message; every other negative code is shown with its
            // number through SCAN_CODE+5.
            if (result == AVAPIs.AV_ER_WRONG_PASSWORD) {
                mHandler.sendEmptyMessage(SCAN_CODE + 4);
            } else {
                Message msg = new Message();
                msg.what = SCAN_CODE + 5;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }
            return;
        }

        // step 3: new mycamera and bind http
        Log.d("mark1216", "ready to new mycamera and bind http");
        // The test connection is closed before MyCamera opens its own.
        AVAPIs.avClientStop(result);
        IOTCAPIs.IOTC_Session_Close(sid);
        // The old entry with the same UID is removed only now, after the test connection worked,
        // so a failed attempt leaves the saved list as it was.
        if (delCamera != null) {
            delCamera.disconnect();
            app.cameraList.remove(delCamera);
            Log.d("mark1216", "del same uid camera, prepare to re-add it");
        }
        MyCamera myCamera = new MyCamera();
        myCamera.mName = name;
        myCamera.mModel = model;
        myCamera.mUID = uid;
        myCamera.mPwd = pwd;
        Log.d("mark1216", "ready to new mycamera(" + myCamera.mUID + "," + myCamera.mName + "," + myCamera.mModel + ")");

        // Connects, starts, adds and saves the camera before the server binding runs, so the local
        // list keeps it even if the binding fails.
        myCamera.connect(uid);
        myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", myCamera.mPwd);
        app.cameraList.add(myCamera);
        app.saveCamInfo();
        final String argUid = myCamera.mUID;
        final String argName = myCamera.mName;
        final String argModel = myCamera.mModel;
        final String argPassword = myCamera.mPwd;
        // The email is read from the "sp1215_account" preferences and is null if no value was
        // stored there.
        final SharedPreferences sp = getSharedPreferences("sp1215_account", MODE_PRIVATE);
        final String argEmail = sp.getString("email", null);
        Log.d("mark1216", "get sharedpreferences email:" + argEmail);
        // Binding runs on its own thread, so the success message below is sent without waiting for
        // the network call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("mark1216", "http bind(" + argEmail + "," + argUid + "," + argName + "," + argModel);
                ELSClient.bindUidOnUser(argEmail, argUid, argPassword, argName, argModel);
                BabyMonitorApp app = (BabyMonitorApp)getApplication();
                app.jpushBind(argUid);
            }
        }).start();

        // step 4: operation finish
        mHandler.sendEmptyMessage(SCAN_CODE + 1);
        mHandler.sendEmptyMessage(SCAN_CODE + 2);
    }

    /**
     * Created with the activity, so its cases run on that thread and may show dialogs and toasts
     * for bgProcess.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_CODE:
                    // The dialog has only a title and no buttons; it closes when SCAN_CODE+1
                    // arrives.
                    AlertDialog.Builder ab1 = new AlertDialog.Builder(CableConnectionActivity.this).setTitle(R.string.warn_processing);
                    adProcessing = ab1.show();
                    break;
                case SCAN_CODE + 1:
                    adProcessing.dismiss();
                    break;
                // Goes to BMHomeActivity on its first tab and closes this guide, so back does not
                // return to it.
                case SCAN_CODE + 2:
                    Toast.makeText(CableConnectionActivity.this, R.string.warn_operation_succeeded, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(CableConnectionActivity.this, BMHomeActivity.class);
                    intent.putExtra("current_tab_index", 0);
                    startActivity(intent);
                    finish();
                    break;
                // SCAN_CODE+3 (connect failure) and SCAN_CODE+5 (login failure) both append the
                // code from arg1 to the same failure text.
                case SCAN_CODE + 3:
                    Toast.makeText(CableConnectionActivity.this, getString(R.string.warn_connect_camera_failed) + String.valueOf(msg.arg1), Toast.LENGTH_LONG).show();
                    break;
                case SCAN_CODE + 4:
                    Toast.makeText(CableConnectionActivity.this, R.string.warn_connect_camera_wrong_password, Toast.LENGTH_LONG).show();
                    break;
                case SCAN_CODE + 5:
                    Toast.makeText(CableConnectionActivity.this, getString(R.string.warn_connect_camera_failed) + String.valueOf(msg.arg1), Toast.LENGTH_LONG).show();
                    break;
                case SCAN_CODE + 6:
                    Toast.makeText(CableConnectionActivity.this, R.string.warn_camera_no_response, Toast.LENGTH_LONG).show();
                    break;
                case SCAN_CODE + 7:
                    Toast.makeText(CableConnectionActivity.this, R.string.warn_change_password_failed, Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

	/**
	 * Receivers are registered here and removed in onPause, so they stay active only while the
	 * guide is in front.
	 */
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
