/*
 * Reacts to the screen turning off by disconnecting every camera in the application's camera list,
 * each on a new thread, then calling the application's onTerminate. registerScreenOffReceiver
 * stores a new instance in a static field and registers it for screen-off broadcasts;
 * unregisterScreenOffReceiver unregisters that stored instance, so it belongs after a register
 * call on the same context.
 */
package com.norsalin.ipcam.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.norsalin.ipcam.BabyMonitorApp;
import com.norsalin.ipcam.mycamera.MyCamera;

public class BatteryWatcherReceive extends BroadcastReceiver {
	private static final String LOG_TAG = "HomeReceiver";
	private static BatteryWatcherReceive mScreenOffReceiver = null;
	private BabyMonitorApp app;

	@Override
	public void onReceive(Context context, Intent intent) { 
		app = (BabyMonitorApp) context.getApplicationContext();
		String action = intent.getAction(); 
		Log.i(LOG_TAG, "onReceive: action: " + action); 
		if (action.equals(Intent.ACTION_SCREEN_OFF)) { 
			Log.i(LOG_TAG, "Screen off");
			for (final MyCamera camera : app.cameraList) {
				// The disconnects run in the background, so onTerminate below can run before they
				// finish.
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

	public static void registerScreenOffReceiver(Context context) { 
		Log.i(LOG_TAG, "registerScreenOffReceiver");
		mScreenOffReceiver = new BatteryWatcherReceive(); 
		final IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(mScreenOffReceiver, screenOffFilter); 
	} 

	public static void unregisterScreenOffReceiver(Context context) { 
		Log.i(LOG_TAG, "unregisterScreenOffReceiver");
		if (null != mScreenOffReceiver) { 
			context.unregisterReceiver(mScreenOffReceiver); 
		} 
	} 
}
