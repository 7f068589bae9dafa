/*
 * Shows and edits the camera's night vision brightness value. onCreate registers this class as an
 * IOTC listener and sends request 61884. receiveIOCtrlData forwards every reply to a Handler on
 * the main thread, which writes the integer from a 61885 reply into the text field. When the user
 * leaves through the title back button or the back key, setBrightness sends the edited number with
 * 61886 if it lies in range.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class NightVisionBrightness extends Activity implements IRegisterIOTCListener{
	private ImageButton back;
	private EditText brightness;
	private BabyMonitorApp app;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.night_vision_brightness);
		app=(BabyMonitorApp) getApplication();
		// The listener is added only here and removed in onPause, so replies that arrive after the
		// screen has been paused and resumed are not shown.
		app.myCamera.registerIOTCListener(this);
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61884, AVIOCTRLDEFs.
				SMsgAVIoctrlNigthVisionGetReq.parseContent());
		title=(TextView) findViewById(R.id.bm_title_text);
		back=(ImageButton) findViewById(R.id.bm_left_bt);
		back.setVisibility(View.VISIBLE);
		title.setText(R.string.ir_brightness);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBrightness();
				finish();
			}
		});
		brightness=(EditText) findViewById(R.id.brightness);
	}
	//发送编辑后的亮度
	public void setBrightness(){
		// Only values from 1200 to 25000 inclusive are sent. Empty or out-of-range text, or text
		// that is not a whole number fitting an int, sends nothing.
		try {
			// For example, "5000" is sent, while "800" or "30000" sends nothing.
			if(!TextUtils.isEmpty(brightness.getText().toString())&&Integer.valueOf(brightness.getText().toString())>=1200&&Integer.valueOf(brightness.getText().toString())<=25000){
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,61886, AVIOCTRLDEFs.
						SMsgAVIoctrSetNightVisionSensitivityReq.parseContent(Integer.valueOf(brightness.getText().toString())));
			}
		} catch (NumberFormatException e) {
			// not a whole number: nothing is sent
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setBrightness();
	}
	@Override
	protected void onPause() {
		super.onPause();
		app.myCamera.unregisterIOTCListener(this);
	}
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,int incompleteFrameCount) {
		
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}
	/**
	 * The Handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and can safely set the text field.
	 */
	private Handler myHandler= new Handler() 
	{				
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) 
				{
				case 61885:
					
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("data");
					// The first four bytes of the reply are read as a little-endian int.
					int sensitivity=Packet.byteArrayToInt_Little(data, 0);
					brightness.setText(""+sensitivity);
					break;
				}
			}
	};	
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
			// Every message type is passed on; the data array travels in the message's bundle
			// under the key "data", where handleMessage reads it back.
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			Message msg = myHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			myHandler.sendMessage(msg);
	}
}
