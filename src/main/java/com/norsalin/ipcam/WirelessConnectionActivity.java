/*
 * Walks the user through a three-step camera setup guide, each step shown as an animation with a
 * title and a tip. index holds the step from 0 to 2: changeGifView moves forward and, on the last
 * step, opens SetCameraWifiActivity with the same model, while the back button moves one step
 * back. Step 1's animation and tip depend on the model string from the starting intent; steps 2
 * and 3 are the same for every model.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.view.GifView;

public class WirelessConnectionActivity extends Activity{
	
	private GifView setup;
	private TextView title;
	private TextView tips;
	private Button back;
	/**
	 * Read from the starting intent's extras under "model", so the intent must carry it; a model
	 * not listed below leaves the animation the layout sets.
	 */
	private String model;
	
	private final int SCAN_CODE = 1;
	/**
	 * Current step: 0 for step 1 up to 2 for step 3.
	 */
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_guide_activity);
		
		Bundle bundle = WirelessConnectionActivity.this.getIntent().getExtras();
		model = bundle.getString("model");
		Log.d("mark0312", "get intent arg "+model);
		
		setup = (GifView) findViewById(R.id.setup);
		title = (TextView) findViewById(R.id.step);
		tips = (TextView) findViewById(R.id.tips);
		back = (Button) findViewById(R.id.back);
		
		if(model.equals("631")){
			setup.setMovieResource(R.drawable.setup1);
		}else if(model.equals("620")){
			setup.setMovieResource(R.drawable.sixtwozero);
		}else if(model.equals("650")){
				tips.setText(R.string.add_tips5);
				setup.setMovieResource(R.drawable.sixfivezero1);
		}else if(model.equals("610")){
			setup.setMovieResource(R.drawable.sixonezero1);
		}
		else if(model.equals("651")){
			setup.setMovieResource(R.drawable.sixfiveone1);
		}
		setup.setPaused(false);
		
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Going from step 2 back to step 1 repeats the model choice made in onCreate.
				if(index == 1){
					index--;
					setup.setPaused(true);
					// The generic tip first, so that model 650's own tip below stays, as on the
					// first showing of step 1.
					tips.setText(R.string.add_tips6);
					if(model.equals("631")){
					setup.setMovieResource(R.drawable.setup1);}
					else if(model.equals("620")){
						setup.setMovieResource(R.drawable.sixtwozero);
					}else if(model.equals("650")){
						tips.setText(R.string.add_tips5);
						setup.setMovieResource(R.drawable.sixfivezero1);
					}else if(model.equals("610")){
						setup.setMovieResource(R.drawable.sixonezero1);
					}else if(model.equals("651")){
						setup.setMovieResource(R.drawable.sixfiveone1);
					}
					setup.setPaused(false);
					// back is hidden on step 1 and shown again on step 2.
					back.setVisibility(View.GONE);
					title.setText(R.string.step_1);
				}else if(index == 2){
					index--;
					setup.setPaused(true);
					setup.setMovieResource(R.drawable.setup2);
					setup.setPaused(false);
					tips.setText(R.string.add_tips7);
					title.setText(R.string.step_2);
				}
			}
		});

	}
	
	/**
	 * At index 0 and 1 this advances one step; at index 2 index is not raised, so each further
	 * call starts SetCameraWifiActivity again, for example after returning from it.
	 */
	public void changeGifView(View view) {
		if (index == 0) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup2);
			setup.setPaused(false);
			index++;
			tips.setText(R.string.add_tips7);
			back.setVisibility(View.VISIBLE);
			title.setText(R.string.step_2);
		} else if (index == 1) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup3);
			setup.setPaused(false);
			tips.setText(R.string.add_tips8);
			title.setText(R.string.step_3);
			index++;
		} else if (index == 2) {
			setup.setPaused(true);
			Intent addDevice = new Intent(this,
					SetCameraWifiActivity.class);
			addDevice.putExtra("model",model);
			startActivity(addDevice);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receivers are kept only while the guide is in front; onPause removes them.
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
