/*
 * Menu screen that opens account, app version and contact pages from click handlers that take a
 * View. It hands itself to the application's addActivity on creation and registers its receivers
 * only while in the foreground.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class UserSettingActivity extends Activity {

    private BabyMonitorApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting_activity);

        app = (BabyMonitorApp) getApplication();
        // Called once for each created instance; nothing in this class removes the activity again.
        app.addActivity(this);

    }

    /**
     * Only closes this screen; it calls nothing on the application.
     */
    public void quit(View view) {
        finish();
    }

    public void accountSetting(View view) {
        Intent intent = new Intent(this, AccountSettingActivity.class);
        startActivity(intent);
    }

    public void actionAppVersion(View view) {
        Intent intent = new Intent(this, BMInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the same AccountSettingActivity as accountSetting; nothing is deleted within this
     * class.
     */
    public void deleteCamera(View view) {
        Intent intent = new Intent(this, AccountSettingActivity.class);
        startActivity(intent);
    }

    public void contactUs(View view) {
        Intent intent = new Intent(this, ContactUsActivity.class);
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
