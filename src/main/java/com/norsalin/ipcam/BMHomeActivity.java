/*
 * Hosts the main tabbed screen, where a RadioGroup bar switches between four tabs that each show
 * another activity. Creation registers broadcast receivers that move the bar to a given tab, loads
 * camera info through the application object, and sets its running flag. The back key is
 * intercepted to show a dialog with three choices: exit, run in the background, or cancel. Exit
 * cancels two notifications, disconnects every camera on its own thread, and calls the
 * application's onTerminate. Every receiver registered in onCreate is unregistered in onDestroy.
 */
package com.norsalin.ipcam;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.norsalin.ipcam.bean.MusicInfo;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.List;

public class BMHomeActivity extends TabActivity implements
		IRegisterIOTCListener {
	public static final String GO_BACK_HOME_ACTIVITY = "go_back_home_activity";
	public static final String DEVICE_BROADCAST = "device_broadcast";
	public static final String ADD_DEVICE_BROADCAST = "add_device_broadcast";
	public static final String DELETE_DEVICE_BROADCAST = "delete_device_broadcast";
	private BabyMonitorApp app;
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private AsyncTask<Void, Void, Void> mRegisterTask;

	List<MusicInfo> music = new ArrayList<MusicInfo>();

	/**
	 * Maps each radio button to a tab by tag, so these tags must match the ones given in onCreate.
	 * clearCheck reports an id of -1, which falls to default and leaves the current tab unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_news:
				tabHost.setCurrentTabByTag("monitor");
				break;
			case R.id.radio_pic:
				tabHost.setCurrentTabByTag("device");
				break;
			case R.id.radio_topic:
				tabHost.setCurrentTabByTag("environment");
				break;
			case R.id.radio_follow:
				tabHost.setCurrentTabByTag("info");
				break;
			default:
				break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the four navigation receivers. unregisterBroadcast removes them again in
		// onDestroy.
		registerBroadcast();
		app = (BabyMonitorApp) this.getApplication();
		app.addActivity(this);
		setContentView(R.layout.bm_monitor_home_layout);
		// The exit choice in onBackPressed sets this flag back to false.
		app.isRunning = true;

		tabHost = getTabHost();
		// 用来打开应用程序在UIthread实现HTTP请求的限制
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Tabs are added in this order: monitor, environment, device, info. Index 0 is therefore
		// the monitor tab that onResume selects.
		TabHost.TabSpec spec;
		Intent intent;
		intent = new Intent(this, BMListActivity.class);
		spec = tabHost.newTabSpec("monitor").setIndicator("Monitor")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, DeviceModeChoiceActivity.class);
		spec = tabHost.newTabSpec("environment").setIndicator("Environment")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, RecordListActivity.class);
		spec = tabHost.newTabSpec("device").setIndicator("Device")
		.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, EventListActivity.class);
		spec = tabHost.newTabSpec("info").setIndicator("Info")
				.setContent(intent);
		tabHost.addTab(spec);
		
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		app.loadCamInfo();

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the extras of the newest launch, for
		// example current_tab_index 0 to return to the monitor tab.
		setIntent(intent);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
	}

	/**
	 * Offers exit, run in the background, or cancel. Only this exit path clears app.isRunning
	 * before quitting.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.dialog_Exit));
		builder.setPositiveButton(getText(R.string.btnExit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						app.isRunning = false;
						quit();
					}
				});

		builder.setNeutralButton(getText(R.string.btnRunInBackground),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								moveTaskToBack(true);
							}
						});

						if (app.cameraList.size() > 0)
							moveTaskToBack(true);
					}
				});

		builder.setNegativeButton(getText(R.string.btnCancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Consumes every back key event, both down and up, and returns true. The dialog opens only on
	 * the first down event, so holding the key does not stack dialogs. Every other key goes
	 * through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				showDialog();
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Shows the same three choices as onBackPressed, with a HoloAlertDialog theme wrapped around
	 * the context.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		builder.setMessage(getText(R.string.dialog_Exit));
		builder.setPositiveButton(getText(R.string.btnExit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quit();
					}
				});

		builder.setNeutralButton(getText(R.string.btnRunInBackground),
				new DialogInterface.OnClickListener() {

					// Run in background moves the whole task behind other apps. The activity is
					// not finished, so the cameras stay connected.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveTaskToBack(true);
							}
						});

						if (app.cameraList.size() > 0)
							moveTaskToBack(true);
					}
				});

		builder.setNegativeButton(getText(R.string.btnCancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Notifications are cancelled first. Each camera then disconnects on its own thread so the
	 * main thread does not block. onTerminate is called right away, without waiting for those
	 * threads.
	 */
	private void quit() {
		stopOnGoingNotification();
		for (MyCamera camera : app.cameraList) {
			new Thread(new Runnable() {
				public void run() {
					camera.disconnect();
				}
			}).start();
		}
		app.onTerminate();
	}

	/**
	 * Cancels the notifications posted under ids 0 and 1, if any are showing.
	 */
	private void stopOnGoingNotification() {
		NotificationManager mManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mManager.cancel(0);
		mManager.cancel(1);
	}

	/**
	 * broadcast receiver
	 */
	private BroadcastReceiver addDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			radioGroup.clearCheck();
			radioGroup.check(R.id.radio_news);
		}
	};

	private BroadcastReceiver deleteDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			radioGroup.clearCheck();
			radioGroup.check(R.id.radio_news);
		}
	};

	private BroadcastReceiver goBackHomeActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			radioGroup.clearCheck();
			radioGroup.check(R.id.radio_news);
		}
	};

	/**
	 * Switches to the environment tab by checking radio_topic. clearCheck is called first for the
	 * same reason as in the receivers above.
	 */
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			radioGroup.clearCheck();
			radioGroup.check(R.id.radio_topic);
		}
	};

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ADD_DEVICE_BROADCAST);
		registerReceiver(addDeviceReceiver, intentFilter);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(DEVICE_BROADCAST);
		registerReceiver(deviceReceiver, intentFilter1);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(DELETE_DEVICE_BROADCAST);
		registerReceiver(deleteDeviceReceiver, intentFilter2);

		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction(GO_BACK_HOME_ACTIVITY);
		registerReceiver(goBackHomeActivity, intentFilter3);
	}

	/**
	 * Must unregister exactly the four receivers that registerBroadcast added, or the framework
	 * rejects the unknown receiver.
	 */
	private void unregisterBroadcast() {
		unregisterReceiver(addDeviceReceiver);
		unregisterReceiver(deviceReceiver);
		unregisterReceiver(deleteDeviceReceiver);
		unregisterReceiver(goBackHomeActivity);
	}

	/**
	 * gcm receive message
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");
		}
	};

	@Override
	protected void onDestroy() {
		// The receivers are removed before super.onDestroy, while the activity is still a valid
		// context for unregistering.
		unregisterReceiver(mHandleMessageReceiver);
		unregisterBroadcast();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The index defaults to -1 when the extra is absent, and only 0 is acted on. The radio bar
		// is reset as well, so its checked button matches the tab shown.
		int tab_index = getIntent().getIntExtra("current_tab_index", -1);
		Log.d("mark0102", "get tab index " + Integer.toString(tab_index));
		if (tab_index == 0) {
			this.getTabHost().setCurrentTab(0);
			RadioGroup rgTabBar = (RadioGroup) findViewById(R.id.radiogroup);
			rgTabBar.clearCheck(); // Clear the previous checked status
			rgTabBar.check(R.id.radio_news);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
