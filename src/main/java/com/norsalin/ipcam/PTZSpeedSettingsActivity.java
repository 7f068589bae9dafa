/*
 * Reads the camera's PTZ speed once in onCreate, shows it on a bar and sends it back on save.
 * Replies come through receiveIOCtrlData and are handled on the main thread by handler. The bar
 * stays disabled until the camera's reply sets it, and save sends nothing while it is disabled, so
 * no speed goes out before the camera has reported one.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * The speed (1 slowest .. 10 fastest) at which the camera turns on PTZ commands: read from the
 * camera, chosen on a bar, saved to the camera. Messages: 61556 -> 61557 (int speed), 61558 (int
 * speed) -> 61559 (int result, 0 done).
 */
public class PTZSpeedSettingsActivity extends Activity implements IRegisterIOTCListener {

	private BabyMonitorApp app;
	private SeekBar speedBar;
	private TextView speedText;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case 61557:
				// Speed 1..10 maps to progress 0..9; a reply of 5 sets progress 4, and the
				// listener shows "5".
				speedBar.setProgress(Packet.byteArrayToInt_Little(data, 0) - 1);
				// From here the bar can be moved and its value saved.
				speedBar.setEnabled(true);
				break;
			case 61559:
				// Result 0 means success; any other value shows the failure text.
				Toast.makeText(PTZSpeedSettingsActivity.this, Packet.byteArrayToInt_Little(data, 0) == 0
						? R.string.warn_operation_succeeded : R.string.settings_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_ptz_speed);
		app = (BabyMonitorApp) getApplication();
		((TextView) findViewById(R.id.bm_title_text)).setText(R.string.settings_ptz_speed);
		ImageButton left = (ImageButton) findViewById(R.id.bm_left_bt);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		speedText = (TextView) findViewById(R.id.settings_speed_text);
		speedBar = (SeekBar) findViewById(R.id.settings_speed_bar);
		// Max 9 gives ten positions, one per speed.
		speedBar.setMax(9);
		// enabled once the camera's speed is known
		speedBar.setEnabled(false);
		speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows progress plus one, whether the bar was moved by the user or set from the
				// reply.
				speedText.setText(String.valueOf(progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		Button save = (Button) findViewById(R.id.bm_right_bt);
		save.setVisibility(View.VISIBLE);
		save.setText(R.string.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speedBar.isEnabled()) {
					// Sends progress + 1 as one little-endian int, so the saved speed is 1..10.
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61558, Packet.intToByteArray_Little(speedBar.getProgress() + 1));
				}
			}
		});
		app.myCamera.registerIOTCListener(this);
		// The speed request carries a single int 0.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61556, Packet.intToByteArray_Little(0));
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies of other cameras are ignored; the data moves to the main-thread handler in a
		// Bundle.
		if (camera == app.myCamera) {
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
