/*
 * A static contact screen whose Back button closes it and which, while in front, has the home-key
 * and screen-off receivers registered.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class ContactUsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_activity);
    }

    public void back(View view)
    {
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister calls in onPause.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }
}
