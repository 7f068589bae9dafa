/*
 * Static technical support page. Its only behaviour is a back handler that finishes it, plus
 * home-key and screen-off receivers that are registered in onResume and removed in onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class TechnicalSupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tech_support_activity);
    }

    /**
     * Takes the clicked View, as a layout click handler does.
     */
    public void back(View view) {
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
