/*
 * Replies from the camera come through receiveIOCtrlData on the listener registered in onCreate
 * and are handed to a main-thread handler, which updates the views. onCreate asks for the time and
 * the time mark. A successful time set makes the handler ask for the time again, so the display
 * shows the camera's clock after the change. The time mark row comes back from the page opened
 * with request code 13, is kept in mark, and is passed to that page as its default.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The camera's clock: shows its time in its time zone (GMT-12 .. GMT+12, one hour ahead with
 * daylight saving), sets it to the phone's time with the zone chosen here, and opens the time mark
 * page (BMAdvancedSetChangeActivity page 13) with the camera's current time mark.
 * Messages: 61546 -> 61547 and 61548 -> 61549 (int seconds since 1970 UTC, int zone index,
 * int daylight), 61542 -> 61543 (int time mark: 11 shown, 0 hidden).
 */
public class BMTimesettingsActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {

	private BabyMonitorApp app;
	private TextView cameraTime, timeMark;
	private Spinner zone;
	private CheckBox daylight;
	private String[] zones;
	/** The row of the time mark page: 0 hidden, 1 shown, -1 not known yet. */
	private int mark = -1;

	/**
	 * Created with the activity, so it runs on the main thread and may touch views; each reply's
	 * bytes are in the message's Bundle under "data".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case 61547:
				// The reply is three little-endian ints: seconds at offset 0, zone index at 4,
				// daylight flag at 8.
				int z = Packet.byteArrayToInt_Little(data, 4);
				boolean dst = Packet.byteArrayToInt_Little(data, 8) == 1;
				zone.setSelection(z);
				daylight.setChecked(dst);
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				// With daylight saving the next spinner row, one hour ahead, is used for display,
				// capped at the last row; e.g. index 20 with daylight shows the time in zones[21].
				format.setTimeZone(TimeZone.getTimeZone(zones[Math.min(z + (dst ? 1 : 0), zones.length - 1)]));
				cameraTime.setText(format.format(new Date(1000L * Packet.byteArrayToInt_Little(data, 0))));
				break;
			case 61549:
				Toast.makeText(BMTimesettingsActivity.this, R.string.warn_operation_succeeded, Toast.LENGTH_SHORT).show();
				// Asks for the time again so the display shows the camera's new clock.
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61546, AVIOCTRLDEFs.SMsgAVIoctrGetTimeReq.parseContent());
				break;
			case 61543:
				// Any value but 11 is shown as row 0.
				mark = Packet.byteArrayToInt_Little(data, 0) == 11 ? 1 : 0;
				timeMark.setText(getResources().getStringArray(R.array.sound_alarm)[mark]);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_time);
		app = (BabyMonitorApp) getApplication();
		((TextView) findViewById(R.id.bm_title_text)).setText(R.string.settings_time);
		ImageButton left = (ImageButton) findViewById(R.id.bm_left_bt);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		cameraTime = (TextView) findViewById(R.id.settings_camera_time);
		timeMark = (TextView) findViewById(R.id.settings_time_mark);
		daylight = (CheckBox) findViewById(R.id.settings_daylight);
		zone = (Spinner) findViewById(R.id.settings_zone);
		zones = getResources().getStringArray(R.array.settings_zones);
		zone.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, zones));
		// until the camera answers, the phone's own zone is offered
		zone.setSelection(Math.max(0, Math.min(24, TimeZone.getDefault().getRawOffset() / 3600000 + 12)));
		findViewById(R.id.settings_time_sync).setOnClickListener(this);
		findViewById(R.id.settings_time_mark_layout).setOnClickListener(this);
		// The listener is registered before the two requests below go out, and removed again in
		// onDestroy.
		app.myCamera.registerIOTCListener(this);
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61546, AVIOCTRLDEFs.SMsgAVIoctrGetTimeReq.parseContent());
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61542, AVIOCTRLDEFs.SMsgAVIoctrlGetTimeMarkReq.parseContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bm_left_bt:
			finish();
			break;
		case R.id.settings_time_sync:
			// the phone's time, to be shown in the chosen zone
			byte[] req = new byte[12];
			// Twelve bytes, three little-endian ints: seconds since 1970 UTC at 0, the spinner row
			// at 4, the daylight flag at 8, the same layout as the 61547 reply.
			System.arraycopy(Packet.intToByteArray_Little((int) (System.currentTimeMillis() / 1000)), 0, req, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(zone.getSelectedItemPosition()), 0, req, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(daylight.isChecked() ? 1 : 0), 0, req, 8, 4);
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61548, req);
			break;
		case R.id.settings_time_mark_layout:
			Intent intent = new Intent(this, BMAdvancedSetChangeActivity.class);
			// from 13 selects the time mark page; defaultValue is mark, which is -1 while the
			// camera has not answered.
			intent.putExtra("from", 13);
			intent.putExtra("defaultValue", mark);
			startActivityForResult(intent, 13);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without a position, or with -1, leaves mark and the text unchanged.
		if (requestCode == 13 && resultCode == RESULT_OK && data != null && data.getIntExtra("position", -1) != -1) {
			mark = data.getIntExtra("position", -1);
			timeMark.setText(getResources().getStringArray(R.array.sound_alarm)[mark]);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (camera == app.myCamera) {
			// Replies of other cameras are ignored; the data moves to the main-thread handler in a
			// Bundle.
			Message msg = handler.obtainMessage(avIOCtrlMsgType);
			msg.getData().putByteArray("data", data);
			handler.sendMessage(msg);
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops replies from reaching this activity after it is gone.
		app.myCamera.unregisterIOTCListener(this);
	}
}
