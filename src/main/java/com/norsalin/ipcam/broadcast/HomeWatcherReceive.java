/*
 * Watches the close-system-dialogs broadcast and, when its reason is the home key, disconnects
 * every camera in the app's list and then calls the app's onTerminate. Each disconnect runs on a
 * thread of its own, so onTerminate is called without waiting for them. The static methods
 * register and unregister one instance kept in a static field.
 */
package com.norsalin.ipcam.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.norsalin.ipcam.BabyMonitorApp;
import com.norsalin.ipcam.mycamera.MyCamera;

public class HomeWatcherReceive extends BroadcastReceiver {
	private static final String LOG_TAG = "HomeReceiver";
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static HomeWatcherReceive mHomeKeyReceiver = null;
	private BabyMonitorApp app;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application object must be a BabyMonitorApp, or this cast throws.
		app = (BabyMonitorApp) context.getApplicationContext();
		String action = intent.getAction();
		Log.i(LOG_TAG, "onReceive: action: " + action);
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			Log.i(LOG_TAG, "Home key");
			for (final MyCamera camera : app.cameraList) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						camera.disconnect();
					}
				}).start();
			}
			app.onTerminate();
		}
	}

	public static void registerHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "registerHomeKeyReceiver");
		// The instance is kept so unregisterHomeKeyReceiver can pass the same object the context
		// registered.
		mHomeKeyReceiver = new HomeWatcherReceive();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	public static void unregisterHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "unregisterHomeKeyReceiver");
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}
}
