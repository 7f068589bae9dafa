/*
 * Shows a camera's temperature and humidity: current readings in two text views and a 24-hour
 * chart. It uses the app's current camera, connecting it if needed, and listens for its IOCTRL
 * replies. onCreate requests the 24-hour history once, and a timer requests current readings at
 * once and then every 30 minutes. History replies go straight to the chart, which redraws through
 * postInvalidate, while current readings are posted to the main thread before the text is updated.
 * onDestroy cancels the timer and removes the listener.
 */
package com.norsalin.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.view.AtAndHuChart;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.Timer;
import java.util.TimerTask;

public class BMAtmosphereChatActivity1 extends Activity implements
		IRegisterIOTCListener {
	private RelativeLayout layout;
	private LinearLayout readingsLayout;
	private AtAndHuChart atAndHuChart;
	private BabyMonitorApp app;
	private long time;
	private Timer timer;
	private TextView atText, huText, atmText;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_atmosphere_layout1);
		initView();
	}

	private void initView() {
		app = (BabyMonitorApp) getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取手机屏幕大小
		back = (ImageButton) findViewById(R.id.bm_left_bt);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		layout = (RelativeLayout) findViewById(R.id.title);
		atmText = (TextView) findViewById(R.id.bm_title_text);
		atText = (TextView) findViewById(R.id.bm_temperature);
		huText = (TextView) findViewById(R.id.bm_humidity);
		readingsLayout = (LinearLayout) findViewById(R.id.bm_atmosphere_and_humiditya_id);
		atAndHuChart = (AtAndHuChart) findViewById(R.id.bm_at_hu_id);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the readings block a height before layout, so the chart
		// height below can subtract it.
		layout.measure(w, h);
		readingsLayout.measure(w, h);
		atAndHuChart.measure(w, h);
		atmText.setText(R.string.bm_atmosphere_text);
		// The listener is registered before any request is sent, so replies to the history request
		// are not missed.
		app.myCamera.registerIOTCListener(this);
		if (!app.myCamera.isSessionConnected()) {
			app.myCamera.connect(app.myCamera.mUID);
			app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", app.myCamera.mPwd);
		}

		// The chart height is the screen height minus the readings block and the status bar; for
		// example, 1920 - 400 - 75 = 1445 pixels.
		atAndHuChart.setTotalHeight(dm.heightPixels
				- readingsLayout.getMeasuredHeight() - getStatusBarHeight());
		atAndHuChart.setSreenWidth(dm.widthPixels);

		timer = new Timer();
		// The period 1000*60*30 is 1,800,000 ms, which is 30 minutes; the delay of 0 sends the
		// first request right away.
		timer.schedule(new MyTask(), 0, 1000 * 60 * 30);
		// request the last 24 hours of temperature and humidity
		app.myCamera
				.sendIOCtrl(
						0,
						61552,
						AVIOCTRLDEFs.SMsgAVIoctrGetTempHumi24HReq
								.parseContent());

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

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type,
			byte[] data) {
		// 24-hour history: 24 temperature values followed by 24 humidity values
		if (type == 61553) {

			// Each value is a 4-byte little-endian int. Temperature i is at i*4 and humidity i is
			// at 96 + i*4, so data must hold at least 192 bytes.
			for (int i = 0; i < 24; i++) {
				atAndHuChart.prepareAtLine(byteArrayToInt(data, i * 4));
				atAndHuChart.prepareHuLine(byteArrayToInt(data, i * 4 + 24 * 4));
				atAndHuChart.postInvalidate();
			}

		}

		// current temperature and humidity
		if (type == 61441) {
			handler.post(new Runnable() {
				public void run() {
					int temperature = byteArrayToInt(data, 0);
					int humidity = byteArrayToInt(data, 4);
					// A zero in either value leaves the previous text unchanged.
					if (temperature == 0 || humidity == 0) {

					} else {
						atText.setText(temperature + "℃");
						huText.setText(humidity + "%");
					}

				}
			});
		}

	}

	/**
	 * Created with the activity on the main thread and used only to run posted tasks there; it
	 * handles no messages of its own.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * Reads four bytes as a little-endian int, so bytes 0x19,0x00,0x00,0x00 give 25. It throws
	 * ArrayIndexOutOfBoundsException if fewer than four bytes remain from nBeginPos.
	 */
	private int byteArrayToInt(byte[] byt, int nBeginPos) {
		return (byt[nBeginPos] & 0xFF) | (byt[nBeginPos + 1] & 0xFF) << 8
				| (byt[nBeginPos + 2] & 0xFF) << 16
				| (byt[nBeginPos + 3] & 0xFF) << 24;
	}

	/**
	 * Reads the status bar dimension id by reflection and converts it to pixels. Any failure
	 * returns 0, which makes the chart taller by the real status bar height.
	 */
	private int getStatusBarHeight() {
		// 获得状态栏高度
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The timer is cancelled and nulled here, so the null check in onDestroy skips a second
		// cancel.
		timer.cancel();
		timer = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		app.myCamera.unregisterIOTCListener(this);
	}

	private class MyTask extends TimerTask {

		@Override
		public void run() {

			time = System.currentTimeMillis();
			// Runs on the Timer's own background thread, not the main thread, so sendIOCtrl is
			// called from there.
			app.myCamera
					.sendIOCtrl(
							0,
							61440,
							AVIOCTRLDEFs.SMsgAVIoctrGetTemperatureAndHumidityDataResp
									.parseContent());
		}

	}

	private int getAtMode() {
		SharedPreferences sp = getSharedPreferences("atmode", MODE_PRIVATE);
		// Returns 0 when no mode has been saved.
		return sp.getInt("atmode", 0);
	}

	private int fahrenheitToCelsius(int value) {
		// Integer arithmetic truncates toward zero: 100 gives 68*5/9 = 37.
		return (value - 32) * 5 / 9;
	}
}
