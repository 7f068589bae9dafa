/*
 * Shows the screen that offers login or registration. Going to login replaces this screen, while
 * going to registration opens on top of it. A "logout" extra marks arrival here after logging out,
 * so backing out then also calls the application's onTerminate. The home-key and screen-off
 * receivers are registered in onResume and released in onPause, so they are only active while this
 * screen is in the foreground.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class RegisterOrLoginActivity extends Activity {
	
	private BabyMonitorApp app;
	//退出登录后到此界面
	private boolean isLogout = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BabyMonitorApp) this.getApplication();  
        app.addActivity(this); 
        setContentView(R.layout.register_login_activity);
        
        // A normal launch may carry no extras, and then isLogout keeps its default of false.
        if( getIntent().getExtras() != null ){
        	isLogout = getIntent().getExtras().getBoolean("logout");
        }
    } 
	
	/**
	 * 跳转到登录
	 * @param view
	 */
	public void jumpToLogin(View view){		
		Intent intent = new Intent(this,EmailLoginActivity.class);		
		this.startActivity(intent);
		// Finishing here means Back from the login screen does not come back to this screen.
		// Registration does not finish, so Back from there returns here.
		this.finish();
	}
	
	/**
	 * 跳转到注册
	 * @param view
	 */
	public void jumpToRegister(View view){		
		Intent intent = new Intent(this,EmailRegisterActivity.class);		
		this.startActivity(intent);
	}
	
	 @Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 }
	 
	 @Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed has already finished this screen, and termination follows only on
		// the logout path.
		if( isLogout ){
			app.onTerminate();
		}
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
