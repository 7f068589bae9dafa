/*
 * Shows a Celsius row and a Fahrenheit row with a mark on the chosen one, and saves the user's
 * pick. The mark's starting position comes from Utils.readCentigrade. Tapping a row swaps which
 * mark is visible, sets the static flag and writes it back through Utils.writeCentigrade. The
 * home-key and screen-off receivers are registered only between onResume and onPause.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.utils.Utils;

/**
 * Lets the user choose Celsius or Fahrenheit. The choice is stored through Utils.writeCentigrade and
 * also kept in isCentigrade.
 */
public class BMTemperatureActivity extends Activity {

    private TextView title;

    private ImageButton left;

    private ImageView fahrenheitImg, centigradeImg; // 华氏度/摄氏度

    private RelativeLayout fahrenheit, centigrade; // 华氏度/摄氏度 布局

    /**
     * true 摄氏度
     */
    public static boolean isCentigrade = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmtemperature);
        initview();
    }

    public void initview() {

        title = (TextView) findViewById(R.id.bm_title_text);
        title.setText(R.string.video_tips34);
        left = (ImageButton) findViewById(R.id.bm_left_bt);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fahrenheitImg = (ImageView) findViewById(R.id.fahrenheit_img);
        centigradeImg = (ImageView) findViewById(R.id.centigrade_img);
        fahrenheit = (RelativeLayout) findViewById(R.id.fahrenheit_layout);
        centigrade = (RelativeLayout) findViewById(R.id.centigrade_layout);
        // The stored value, not isCentigrade, decides which mark shows at start; one image is made
        // visible and the other invisible.
        if (Utils.readCentigrade(this)) {
            fahrenheitImg.setVisibility(View.INVISIBLE);
            centigradeImg.setVisibility(View.VISIBLE);
        } else {
            centigradeImg.setVisibility(View.INVISIBLE);
            fahrenheitImg.setVisibility(View.VISIBLE);
        }
        fahrenheit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                centigradeImg.setVisibility(View.INVISIBLE);
                fahrenheitImg.setVisibility(View.VISIBLE);
                // The flag is set before the write, so after a tap the stored value and the static
                // field match. Tapping the row that is already chosen writes the same value again.
                isCentigrade = false;
                Utils.writeCentigrade(BMTemperatureActivity.this, isCentigrade);
            }
        });

        centigrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fahrenheitImg.setVisibility(View.INVISIBLE);
                centigradeImg.setVisibility(View.VISIBLE);
                isCentigrade = true;
                Utils.writeCentigrade(BMTemperatureActivity.this, isCentigrade);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receivers run only while this screen
        // is resumed.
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
