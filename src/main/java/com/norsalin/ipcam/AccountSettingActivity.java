/*
 * Account settings screen whose buttons open the change-account, change-password and register
 * screens, or log the user out. Logout clears local databases and the stored email, and turns off
 * auto login. It also clears push registration on a background thread, closes the device list
 * screen and returns to the login or register screen. Home-key and screen-off receivers are
 * registered in onResume and unregistered in onPause, so they are active only while this screen is
 * in front.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.utils.DataCleanManager;
import com.norsalin.ipcam.utils.Utils;

public class AccountSettingActivity extends Activity {

	private BabyMonitorApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting_activity);
		app = (BabyMonitorApp) getApplication();
		app.addActivity(this);
	}

	public void changeAccount(View v) {
		Intent intent = new Intent(this, EmailLoginActivity.class);
		intent.putExtra("isNotChangeAccount", true);
		startActivity(intent);
	}

	public void changePW(View v) {

		Intent intent = new Intent(this, ChangeAccountActivity.class);
		intent.putExtra("type", "pw");
		startActivity(intent);
	}

	public void registerNewAccount(View v) {

		Intent intent = new Intent(this, EmailRegisterActivity.class);
		intent.putExtra("isLogin", false);
		startActivity(intent);
	}

	/**
	 * BMListActivity.instance must be non-null here, since finish is called on it directly. The
	 * push clear runs off the main thread and may still be running after this screen has finished.
	 */
	public void loginOut(View v) {
		DataCleanManager.cleanDatabases(this);
		Utils.setIsAuto(getApplicationContext(),false);
		new Thread(new Runnable() {
			public void run() {
				BabyMonitorApp app = (BabyMonitorApp) getApplication();
				app.jpushClear();
			}
		}).start();
		SharedPreferences sp = getSharedPreferences("sp1215_account",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Storing null for the email removes the key, so later reads with a null default, such as
		// the camera bind, get null.
		edit.putString("email", null);
		edit.commit();
		Log.d("mark0327", "logout and clean sharedPreferences");
		BMListActivity.instance.finish();
		Intent intent = new Intent(this, RegisterOrLoginActivity.class);
		intent.putExtra("logout", true);
		startActivity(intent);
		finish();
	}

	public void back(View v) {
		finish();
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
}
