/*
 * Shows the sender address the camera currently holds and opens EmailAccountAndPwdActivity, either
 * for that address with the cached settings or for a chosen provider with only a title. Each
 * onResume sends an SMTP get request through the shared app.myCamera. The reply reaches
 * receiveIOCtrlData, is wrapped in a Message and handled by handler, which fills the email view
 * and caches the password, two addresses, server and port for update to forward. The clear button
 * sends a set request with empty fields and shows "--" at once, without waiting for an answer.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;

public class EmailSelectActivity extends Activity implements IRegisterIOTCListener{
	private TextView title,email; 
	private Button clear_email;
	private BabyMonitorApp app;
	private ImageButton btnBack;
	/**
	 * Filled from the last 61510 reply; null and 0 until one arrives, then passed on by update.
	 */
	private String email_password,email_add1,email_add2,email_server;
	private int email_port;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_select);
		
		app=(BabyMonitorApp)getApplication();
		// Registered here and removed in onDestroy, so replies reach this activity for its whole
		// lifetime.
		app.myCamera.registerIOTCListener(this);
		title = (TextView)findViewById(R.id.bm_title_text);
		title.setText(R.string.video_tips49);
		
		btnBack = (ImageButton)findViewById(R.id.bm_left_bt);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		email = (TextView)findViewById(R.id.email);
		
		clear_email = (Button)findViewById(R.id.clear_email);
		clear_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Argument positions follow saveEmailInfo in EmailSettingActivity: enable flag 1,
				// every text field an empty byte array, port 0, auth flag 1 and SSL flag 1.
				if (app.myCamera != null) {
					// 发送保存设置命令
					app.myCamera.sendIOCtrl(
							0,
							61511,
							AVIOCTRLDEFs.SMsgAVIoctrlSMTPSetReq
									.parseContent(0, 1, "".getBytes(),
											"".getBytes(), "".getBytes(),
											"".getBytes(), "".getBytes(),
											"".getBytes(), 0, 1,
											"".getBytes(), "".getBytes(),
											1));
					// The view is reset immediately; handler ignores the answer to a set request.
					email.setText("--");
				} 
			}
		});
	}
	
	public void update(View v){
		// Acts only when a real address is shown, neither the "--" placeholder nor empty text.
		if(!email.getText().toString().trim().equals("--") && !TextUtils.isEmpty(email.getText().toString())){
			String[] parts = email.getText().toString().trim().split("\\@");
			String provider = parts.length > 1 ? parts[1].split("\\.")[0] : "";
			Intent intent = new Intent(this, EmailAccountAndPwdActivity.class);
			if(provider.equals("yahoo")){
				intent.putExtra("title", "Yahoo");
			}else if(provider.equals("gmail")){
				intent.putExtra("title", "Google");
			}else if(provider.equals("outlook") || provider.equals("hotmail")){
				intent.putExtra("title", "Outlook/Hotmail");
			}else if(provider.equals("aol")){
				intent.putExtra("title", "Aol");
			}else{
				intent.putExtra("title", getResources().getString(R.string.video_tips50));
			}
			intent.putExtra("current_email", email.getText().toString().trim());
			intent.putExtra("email_password", email_password);
			intent.putExtra("email_add1", email_add1);
			intent.putExtra("email_add2", email_add2);
			intent.putExtra("email_server", email_server);
			intent.putExtra("email_port", email_port);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so returning from EmailAccountAndPwdActivity refreshes the shown
		// address.
		if (app.myCamera != null) {
			// 发送获取配置命令
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					61509,
					AVIOCTRLDEFs.SMsgAVIoctrlSMTPGetReq.parseContent());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.myCamera.unregisterIOTCListener(this);
	}
	
	/** yahoo*/
	public void yahoo(View v){
		// The provider buttons pass only a title; unlike update they send no current address or
		// cached settings.
		Intent intent = new Intent(this, EmailAccountAndPwdActivity.class);
		intent.putExtra("title", "Yahoo");
		startActivity(intent);
	}
	
	/** google*/
	public void google(View v){
		Intent intent = new Intent(this, EmailAccountAndPwdActivity.class);
		intent.putExtra("title", "Google");
		startActivity(intent);
	}
	
	/** outlook*/
	public void outlook(View v){
		Intent intent = new Intent(this, EmailAccountAndPwdActivity.class);
		intent.putExtra("title", "Outlook/Hotmail");
		startActivity(intent);
	}
	
	/** aol*/
	public void aol(View v){
		Intent intent = new Intent(this, EmailAccountAndPwdActivity.class);
		intent.putExtra("title", "Aol");
		startActivity(intent);
	}
	
	/** other*/
	public void other(View v){
		Intent intent = new Intent(this, EmailAccountAndPwdActivity.class);
		intent.putExtra("title", getResources().getString(R.string.video_tips50));
		startActivity(intent);
	}

	/**
	 * Only IO control replies are used here; the frame, session and channel callbacks do nothing.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Views are touched only inside handler: the bytes travel in a Bundle and msg.what carries
		// the message type for its switch.
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
		
	}

	/**
	 * Built during construction, so it runs on the looper of the thread that creates the activity.
	 * Types other than 61510 are dropped.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		Bundle bundle = msg.getData();
    		byte[] data = bundle.getByteArray("data"); 
    		switch (msg.what) {
    		case 61510:// 获取Mail的反馈
    			String sendBox = readString(data, 40, 64);
    			// An empty field keeps the previous text, such as "--" after clearing.
    			if(sendBox != null && sendBox.length() > 0){
    				email.setText(sendBox);
    			}
    			
    			email_password = readString(data, 368, 32);
    			email_add1 = readString(data, 168, 64);
    			email_add2 = readString(data, 232, 64);
    			email_server = readString(data, 296, 32);
    			email_port = Packet.byteArrayToInt_Little(data, 328);
    			
    			break;
    		}
		}
	};
	
	/**
	 * Decodes a fixed-size field from the reply. data must hold at least start + length bytes or
	 * System.arraycopy throws. Only the bytes before the first zero, as Utils.textLength
	 * counts them, are decoded.
	 */
	private String readString(byte[] data, int start, int length) {
		byte[] field = new byte[length];
		System.arraycopy(data, start, field, 0, length);
		String text = null;
		try {
			text = new String(field, 0, Utils.textLength(field), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}
}
