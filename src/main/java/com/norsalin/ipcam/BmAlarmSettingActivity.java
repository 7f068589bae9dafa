/*
 * Shows and edits a camera's motion detection settings. initMotionDetection sends two IO-control
 * requests, 806 and 61856, to the app's current camera. receiveIOCtrlData takes the replies on the
 * camera callback path and passes each one, tagged with its message type, to myHandler. myHandler
 * decodes replies 807 and 61857 into the label and the motion_* fields. Tapping the row passes
 * those fields to BMAdvancedSetChangeActivity, and onActivityResult copies back whatever that
 * screen returns. The camera listener is registered in onCreate and onResume and removed in
 * onPause, so replies only arrive while the screen is in front.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class BmAlarmSettingActivity extends Activity implements IRegisterIOTCListener {
	private BabyMonitorApp app;
	private ProgressBar motionDetectionSettingBar;
	private TextView motionDetectionSettingText;
	private ImageButton left;
	RelativeLayout motionDetectionRow;
	private TextView title;
	private static final int MOTION_VALUE_NUMBERS = 5;
	/**
	 * Index of the motion level last reported by the camera, as decoded from reply 807; it stays
	 * -1 until a reply with a recognised sensitivity arrives.
	 */
	private int mMotionDetection = -1;
	/**
	 * -1 means no choice has come back from the change screen yet, so openChangePage() falls back to
	 * mMotionDetection.
	 */
	private int newMotionDetection = -1;
	private int motion_alarm_out;
	private int motion_ftp;
	private int motion_email;
	private int motion_record;
	private int interval_value;
	private int motion_dropbox;
	private int cloud_enable;
	private int[] motion_sensitivity = new int[MOTION_VALUE_NUMBERS];
	/**
	 * Shared by the back button and the motion detection row; request code 5 is the only value
	 * openChangePage acts on.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bm_left_bt:
				BmAlarmSettingActivity.this.finish();
				break;
			case R.id.MotionDetection:
				openChangePage(5);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The row stays disabled after setup until the first 807 reply is handled, because
	 * initMotionDetection disables it and only the handler enables it again.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		app = (BabyMonitorApp) getApplication();
		app.myCamera.registerIOTCListener(this);
		motionDetectionRow = (RelativeLayout) findViewById(R.id.MotionDetection);
		title = (TextView) findViewById(R.id.bm_title_text);
		title.setText(R.string.detection_setup);
		title.setVisibility(View.VISIBLE);
		motionDetectionRow.setOnClickListener(listener);
		motionDetectionSettingText = (TextView) findViewById(R.id.txtmotion);
		motionDetectionSettingBar = (ProgressBar) findViewById(R.id.progressMotionDetectionSetting);
		left = (ImageButton) findViewById(R.id.bm_left_bt);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(listener);
		initMotionDetection();
	}

	/**
	 * Builds the extras for the change screen and starts it with val as the request code, so
	 * onActivityResult can match the reply. Only val 5 is handled; any other value builds an
	 * intent but never starts it.
	 */
	private void openChangePage(int val) {
		Intent intent = new Intent(BmAlarmSettingActivity.this, BMAdvancedSetChangeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", val);
		// A choice made earlier in this visit wins over the camera's value, so reopening the
		// screen shows the last pick rather than the stale reading.
		if (val == 5) {
			if (newMotionDetection != -1)
				bundle.putInt("defaultValue", newMotionDetection);
			else
				bundle.putInt("defaultValue", mMotionDetection);
			// The action flags are only sent for camera versions of 86 and above, the same cut-off
			// the handler uses when it reads them from reply 807.
			if (app.myCamera.version >= 86) {
				bundle.putInt("alarm_out", motion_alarm_out);
				bundle.putInt("email", motion_email);
				bundle.putInt("ftp", motion_ftp);
				bundle.putInt("record", motion_record);
				bundle.putInt("interval", interval_value);
				bundle.putInt("dropbox", motion_dropbox);
			}
			// Above version 117 the cloud flag and the per-zone sensitivity array from reply 61857
			// are also passed along.
			if (app.myCamera.version > 117) {
				bundle.putInt("enable", cloud_enable);
				bundle.putIntArray("motion_sensitivity", motion_sensitivity);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, val);
		}
	}

	protected void onResume() {
		super.onResume();
		// onPause removes the camera listener, so it is added again on return.
		app.myCamera.registerIOTCListener(this);
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
		app.myCamera.unregisterIOTCListener(this);
	}

	/**
	 * Only request 5 with RESULT_OK updates state; a cancelled result leaves the fields and label
	 * as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// cancelled activities may return no data
		if (data == null)
			return;
		Bundle bundle = data.getExtras();
		switch (requestCode) {
		case 5:
			if (resultCode == RESULT_OK) {
				// Position indexes R.array.motion_detection; -1 leaves the label as it was.
				newMotionDetection = bundle.getInt("position");
				if (newMotionDetection != -1)
					motionDetectionSettingText.setText(getResources().getStringArray(R.array.motion_detection)[newMotionDetection]);
				if (app.myCamera.version >= 86) {
					motion_alarm_out = bundle.getInt("alarm_out");
					motion_ftp = bundle.getInt("ftp");
					motion_email = bundle.getInt("email");
					motion_record = bundle.getInt("record");
					interval_value = bundle.getInt("interval");
					if (app.myCamera.version >= 112)
						motion_dropbox = bundle.getInt("dropbox");
				}
				if (app.myCamera.version > 117)
					motion_sensitivity = bundle.getIntArray("motion_sensitivity");
			}
			break;
		}
	}

	/**
	 * Created along with the activity, so handleMessage runs on that thread and may touch views,
	 * which receiveIOCtrlData cannot do directly.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			int sensitivity;
			switch (msg.what) {
			// Reply 807 carries the sensitivity as a little-endian int at byte offset 4. Example:
			// a value of 50 selects label index 2 and sets mMotionDetection to 2.
			case 807:
				sensitivity = Packet.byteArrayToInt_Little(data, 4);
				// Newer cameras use the motion_detection array with six levels, 0 to 125 in steps
				// of 25; any other value leaves the label and mMotionDetection unchanged.
				if (app.myCamera.version > 117) {
					String[] motionDetections = getResources().getStringArray(R.array.motion_detection);
					if (sensitivity == 0) {
						motionDetectionSettingText.setText(motionDetections[0]);
						mMotionDetection = 0;
					} else if (sensitivity == 25) {
						motionDetectionSettingText.setText(motionDetections[1]);
						mMotionDetection = 1;
					} else if (sensitivity == 50) {
						motionDetectionSettingText.setText(motionDetections[2]);
						mMotionDetection = 2;
					} else if (sensitivity == 75) {
						motionDetectionSettingText.setText(motionDetections[3]);
						mMotionDetection = 3;
					} else if (sensitivity == 100) {
						motionDetectionSettingText.setText(motionDetections[4]);
						mMotionDetection = 4;
					} else if (sensitivity == 125) {
						motionDetectionSettingText.setText(motionDetections[5]);
						mMotionDetection = 5;
					}
				} else {
					// Older cameras use the motion_detections array, which maps only 0, 25, 50 and
					// 75.
					String[] motionDetection = getResources().getStringArray(R.array.motion_detections);
					if (sensitivity == 0) {
						motionDetectionSettingText.setText(motionDetection[0]);
						mMotionDetection = 0;
					} else if (sensitivity == 25) {
						motionDetectionSettingText.setText(motionDetection[1]);
						mMotionDetection = 1;
					} else if (sensitivity == 50) {
						motionDetectionSettingText.setText(motionDetection[2]);
						mMotionDetection = 2;
					} else if (sensitivity == 75) {
						motionDetectionSettingText.setText(motionDetection[3]);
						mMotionDetection = 3;
					}
				}
				// The progress bar is hidden and the row enabled once any 807 reply arrives, even
				// if its sensitivity matched no level.
				motionDetectionSettingBar.setVisibility(View.GONE);
				motionDetectionRow.setEnabled(true);
				// Action flags sit at fixed offsets: email at 8, alarm out at 16, ftp at 20,
				// record at 24, interval at 28, and dropbox at 32 from version 112.
				if (app.myCamera.version >= 86) {
					motion_alarm_out = Packet.byteArrayToInt_Little(data, 16);
					motion_ftp = Packet.byteArrayToInt_Little(data, 20);
					motion_email = Packet.byteArrayToInt_Little(data, 8);
					motion_record = Packet.byteArrayToInt_Little(data, 24);
					interval_value = Packet.byteArrayToInt_Little(data, 28);
					if (app.myCamera.version >= 112)
						motion_dropbox = Packet.byteArrayToInt_Little(data, 32);
				}
				break;
			// Reply 61857: cloud_enable at offset 0, then MOTION_VALUE_NUMBERS ints at offsets 4,
			// 8, 12, 16 and 20.
			case 61857:
				cloud_enable = Packet.byteArrayToInt_Little(data, 0);
				// Writes into the existing array, so a reference taken earlier by openChangePage
				// sees these values.
				for (int i = 0; i < MOTION_VALUE_NUMBERS; i++)
					motion_sensitivity[i] = Packet.byteArrayToInt_Little(data, 4 + i * 4);
				break;
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Log.d("mark0316", "BmAlarmSettingActivity resp -> " + Integer.toHexString(avIOCtrlMsgType) + ", length:" + data.length);
		// An 807 reply of at least 82 bytes shows the motion area row, which opens motionArea.
		if (avIOCtrlMsgType == 807) {
			if (data.length >= 82) {
				runOnUiThread(new Runnable() {
					public void run() {
						((RelativeLayout) findViewById(R.id.area)).setVisibility(View.VISIBLE);
					}
				});
			}
		}
		// Replies from any other camera are dropped here, so only the app's current camera drives
		// this screen.
		MyCamera receiverCamera = (MyCamera) camera;
		if (app.myCamera.getUUID().equalsIgnoreCase(receiverCamera.getUUID())) {
			Message msg = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Only sends requests; the answers come back asynchronously through receiveIOCtrlData and
	 * myHandler.
	 */
	private void initMotionDetection() {
		motionDetectionRow.setEnabled(false);
		if (app.myCamera != null) {
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 806, AVIOCTRLDEFs.SMsgAVIoctrlMotionGetReq.parseContent());
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61856, AVIOCTRLDEFs.SMsgAVIoctrlMotionGetReq.parseContent());
		}
	}

	/**
	 * Referenced from the layout, with the View signature an onClick attribute needs.
	 */
	public void motionArea(View view) {
		Intent intent = new Intent(BmAlarmSettingActivity.this, SI_MotionAreaSettingActivity.class);
		startActivity(intent);
	}
}
