/*
 * Lets the user choose wireless or cable setup for the camera model passed in the intent, and
 * starts the matching connection screen with that model. Buttons are hidden per model: 620 has no
 * cable option; 651 and 610PoE have no wireless option and get a relabelled cable button; 610N and
 * 631N hide wireless with GONE.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

public class BMAddDeviceListActivity extends Activity{

	private Button add_camera;
	private Button add_camera_by_cable;
	private Button add_camera_step2;
	private String model;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device1_layout);
		// The model extra must be present, because initView calls equals on it.
		model = getIntent().getExtras().getString("model");
		initView();
	}
	
	private void initView() {
		titleText = (TextView) findViewById(R.id.bm_title_text);
		titleText.setText(R.string.add_tips3);
		add_camera = (Button) findViewById(R.id.add_camera);
		add_camera_by_cable = (Button) findViewById(R.id.add_camera1);
		if(model.equals("620")){//如果为620摄像头，则没有有线连接
			add_camera_by_cable.setVisibility(View.INVISIBLE);
		}
		if(model.equals("651")||model.equals("610PoE")){//651和610PoE摄像头，则没有无线连接
			add_camera.setVisibility(View.INVISIBLE);
			add_camera_by_cable.setText(R.string.add_tips4);
		}
		if(model.equals("610N")||model.equals("631N")){//610N和631N摄像头，无线功能不支持
			// GONE frees the button's space, whereas the INVISIBLE used for the other models keeps
			// it.
			add_camera.setVisibility(View.GONE);
		}
		// Listeners are set even on hidden buttons. Invisible views receive no clicks, so the
		// listeners only take effect on visible buttons.
		add_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BMAddDeviceListActivity.this,WirelessConnectionActivity.class);
				intent.putExtra("model",model);
				startActivity(intent);				
			}
		});
		add_camera_by_cable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BMAddDeviceListActivity.this,CableConnectionActivity.class);
				intent.putExtra("model",model);
				startActivity(intent);				
			}
		});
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
