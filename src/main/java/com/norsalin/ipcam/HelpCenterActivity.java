/*
 * Help menu whose handlers each open one screen. FAQ, Installation and ReturnsAndExchanges all
 * open ShowHelpTextActivity and differ only in the "Type" extra, 0, 1 or 2. Version and AboutUs
 * open their own activities, and back closes this screen. As in the other screens, the home-key
 * and screen-off receivers are registered in onResume and removed in onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class HelpCenterActivity extends Activity {
	private TextView gcm_register_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center_activity);
		gcm_register_id = (TextView) findViewById(R.id.gcmId);
	}

	public void back(View view) {
		finish();
	}

	public void FAQ(View view) {
		Intent intent = new Intent(this, ShowHelpTextActivity.class);
		// ShowHelpTextActivity picks which help text to show from this integer.
		intent.putExtra("Type", 0);
		startActivity(intent);
	}

	public void Installation(View view) {
		Intent intent = new Intent(this, ShowHelpTextActivity.class);
		intent.putExtra("Type", 1);
		startActivity(intent);
	}

	public void ReturnsAndExchanges(View view) {
		Intent intent = new Intent(this, ShowHelpTextActivity.class);
		intent.putExtra("Type", 2);
		startActivity(intent);
	}

	public void Version(View view) {
		Intent intent = new Intent(this, BMInfoActivity.class);
		startActivity(intent);
	}

	public void AboutUs(View view) {
		Intent intent = new Intent(this, TechnicalSupportActivity.class);
		startActivity(intent);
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
