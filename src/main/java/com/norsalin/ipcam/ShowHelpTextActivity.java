/*
 * Shows one help page chosen by the int "Type" extra: 0 for the FAQ, 1 and 2 for other help
 * images, each with a matching title. Any other value leaves the layout's default title and image.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class ShowHelpTextActivity extends Activity {

    private TextView title;
    private ImageView iv;
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_help_text_activity);

        iv = (ImageView) findViewById(R.id.iv);
        title = (TextView) findViewById(R.id.title);

        // The launching intent must carry extras. getInt returns 0 when "Type" is missing, which
        // selects the FAQ page.
        type = getIntent().getExtras().getInt("Type");

        if (type == 0) {
            title.setText(R.string.faq);
            iv.setImageResource(R.drawable.faq);
        } else if (type == 1) {
            title.setText(R.string.help_tips1);
            iv.setImageResource(R.drawable.instal);
        } else if (type == 2) {
            title.setText(R.string.help_tips4);
            iv.setImageResource(R.drawable.exchanges);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receivers are active only while this
        // page is in front.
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
