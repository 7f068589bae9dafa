/*
 * Loads the camera's alarm email settings into a form and writes the edited form back. onCreate
 * registers with app.myCamera and sends an SMTP get request; the 61510 reply arrives through
 * receiveIOCtrlData, is posted to handler and decoded from fixed offsets into the text fields and
 * checkboxes. The checkboxes feed isSmtpEnabled, isSSL and isAuth through checkChangeListener.
 * saveEmailInfo turns those flags into 0 or 1, reads every field and sends one set request, and a
 * 61512 reply brings a toast.
 */
package com.norsalin.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;

/** Alarm email设置*/
public class EmailSettingActivity extends Activity implements IRegisterIOTCListener{
	private CheckBox enableSwitch, sslSwitch, authSwitch;
	private BabyMonitorApp app;
	private EditText editPort, editAdd1, editAdd2, editAdd3, editSendPeople, editSendBox,
	editSmtpUser, editSmtpPwd, editServer;
	
	/**
	 * Values as last sent; saveEmailInfo rewrites them on every save, and the handler's locals of
	 * the same names leave them untouched.
	 */
	private int smtpEnable = 0, smtpPort = 0, sslEnable = 0, enableAuth = 0;
	/**
	 * Mirror the three boxes; they start false and change through checkChangeListener or the
	 * handler.
	 */
	private boolean isSmtpEnabled, isSSL, isAuth;
	/**
	 * Text as last sent, written only by saveEmailInfo.
	 */
	private String sendPeople, sendBox, add1, add2,add3, serverAdd,
	smtpUser, smtpPwd;

	/**
	 * One listener serves all three boxes, keyed by view id. It also fires when handler calls
	 * setChecked, which is how isSmtpEnabled follows the camera's state.
	 */
	@SuppressLint("NewApi")
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked){
			switch(buttonView.getId()) {
			case R.id.email_enable:
				if(isChecked) {
					isSmtpEnabled = true;
				}else {
					isSmtpEnabled = false;
				}
				break;
			case R.id.sms_SSL:
				isSSL = isChecked;
				break;
			case R.id.sms_Check:
				isAuth = isChecked;
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_setting);

		app = (BabyMonitorApp) this.getApplication();
		app.myCamera.registerIOTCListener(this);

		enableSwitch = (CheckBox) findViewById(R.id.email_enable);
		enableSwitch.setOnCheckedChangeListener(checkChangeListener);
		
		sslSwitch = (CheckBox) findViewById(R.id.sms_SSL);
		sslSwitch.setOnCheckedChangeListener(checkChangeListener);

		authSwitch = (CheckBox) findViewById(R.id.sms_Check);
		authSwitch.setOnCheckedChangeListener(checkChangeListener);

		editPort = (EditText) findViewById(R.id.smsPort);

		editAdd1 = (EditText) findViewById(R.id.smsPeople_EditOne);
		editAdd2 = (EditText) findViewById(R.id.smsPeople_EditTwo);
		editAdd3 = (EditText) findViewById(R.id.smsPeople_EditThree);
		
		editSendPeople = (EditText) findViewById(R.id.edit_SendPeople);
		editSendBox = (EditText) findViewById(R.id.edit_SendBox);
		editSmtpUser = (EditText) findViewById(R.id.edit_SmtpUser);
		editSmtpPwd = (EditText) findViewById(R.id.edit_SmtpPassword);
		
		editServer = (EditText) findViewById(R.id.edit_server);

		// Requested once per creation, so the form is not refreshed when the user comes back to
		// it.
		if (app.myCamera != null) {
			// 发送获取配置命令
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					61509,
					AVIOCTRLDEFs.SMsgAVIoctrlSMTPGetReq.parseContent());
		}
	}

	/**
	 * Builds the whole request from the current form, so any field left blank is sent as an empty
	 * byte array. Nothing confirms the save until the 61512 reply reaches handler.
	 */
	public void saveEmailInfo(View v) {
		// Each flag becomes 0 or 1 for the request; a ticked SSL box gives sslEnable 1.
		if (isSmtpEnabled) {
			smtpEnable = 1;
		} else {
			smtpEnable = 0;
		}
		if (isSSL) {
			sslEnable = 1;
		} else {
			sslEnable = 0;
		}
		if (isAuth) {
			enableAuth = 1;
		} else {
			enableAuth = 0;
		}
		
		// The port field must hold a decimal integer. Empty or non-numeric text is reported and
		// nothing is sent.
		try {
			// Integer.parseInt also accepts a leading sign, so "-1" passes as well as "25"; only
			// the int range limits the value.
			smtpPort = Integer.parseInt(editPort.getText().toString().trim()); 
		} catch (NumberFormatException e) {
			Toast.makeText(EmailSettingActivity.this, "Port must be a number", Toast.LENGTH_SHORT).show();
			return;
		}
		// Every field is trimmed. The request then takes, in order, a leading 0, enable flag,
		// sendPeople, sendBox, three addresses, server, port, auth flag, SMTP user, SMTP password
		// and SSL flag.
		add1 = editAdd1.getText().toString().trim(); 
		add2 = editAdd2.getText().toString().trim(); 
		add3 = editAdd3.getText().toString().trim(); 
		sendPeople = editSendPeople.getText().toString().trim(); 
		sendBox = editSendBox.getText().toString().trim(); 
		serverAdd = editServer.getText().toString().trim(); 
		smtpUser = editSmtpUser.getText().toString().trim(); 
		smtpPwd = editSmtpPwd.getText().toString().trim(); 


		// String.getBytes() uses the platform default charset, UTF-8 on Android, matching the
		// UTF-8 decoding in readString.
		if (app.myCamera != null) {
			// 发送保存设置命令
			app.myCamera.sendIOCtrl(
					0,
					61511,
					AVIOCTRLDEFs.SMsgAVIoctrlSMTPSetReq
							.parseContent(0, smtpEnable, sendPeople.getBytes(),
									sendBox.getBytes(), add1.getBytes(),
									add2.getBytes(), add3.getBytes(),
									serverAdd.getBytes(), smtpPort, enableAuth,
									smtpUser.getBytes(), smtpPwd
											.getBytes(), sslEnable));
		}
	}
	
	/**
	 * Copies length bytes starting at start, which must lie inside data, and decodes as UTF-8 the
	 * Utils.textLength bytes before the first zero.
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
	
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the camera stops calling into this activity
		// once it is destroyed.
		app.myCamera.unregisterIOTCListener(this);
	}
	
	/**
	 * Only IO control replies are used; the other callbacks do nothing.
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
		// The bytes travel to handler in a Bundle with the message type in msg.what, so every view
		// update happens in handleMessage.
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
		
	}
	
	/**
	 * Decodes the 61510 reply at fixed offsets: int enable at 4, sendPeople 32 bytes at 8, sendBox
	 * 64 at 40, three 64-byte addresses at 104, 168 and 232, server 32 at 296, int port at 328,
	 * int auth at 332, user 32 at 336, password 32 at 368, int SSL at 400. The readString calls
	 * alone need at least 400 bytes.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		Bundle bundle = msg.getData();
    		byte[] data = bundle.getByteArray("data"); 
    		// This and the other locals shadow the fields of the same names, so a reply never
    		// changes what saveEmailInfo last sent.
    		String sendPeople;
    		switch (msg.what) {
    		case 61510:// 获取Mail的反馈
    			int smtpEnable = Packet.byteArrayToInt_Little(data, 4);
    			// Only 1 ticks the box, and the listener then sets isSmtpEnabled; any other value
    			// leaves the box as it was, so a reply never unticks it.
    			if(smtpEnable == 1){
    				enableSwitch.setChecked(true);
    			}
    			
    			sendPeople = readString(data, 8, 32);
    			// readString returns null only when decoding throws, so an empty field still
    			// clears its text view.
    			if (sendPeople != null) {
    				editSendPeople.setText(sendPeople);
    			}
    			String sendBox = readString(data, 40, 64);
    			if (sendBox != null) {
    				editSendBox.setText(sendBox);
    			}
    			String add1 = readString(data, 104, 64);
    			if (add1 != null) {
    				editAdd1.setText(add1);
    			}
    			String add2 = readString(data, 168, 64);
    			if (add2 != null) {
    				editAdd2.setText(add2);
    			}
    			String add3 = readString(data, 232, 64);
    			if (add3 != null) {
    				editAdd3.setText(add3);
    			}
    			String serverAdd = readString(data, 296, 32);
    			if (serverAdd != null) {
    				editServer.setText(serverAdd);
    			}
    			int smtpPort = Packet.byteArrayToInt_Little(data, 328);
				// Always shown, so a reply carrying port 0 displays "0".
				editPort.setText(smtpPort+"");
    			int enableAuth = Packet.byteArrayToInt_Little(data, 332);
    			// As with the enable box, only 1 changes anything; the flag is also set directly
    			// alongside the listener.
    			if(enableAuth == 1){
    				authSwitch.setChecked(true);
    				isAuth = true;
    			}
    			String smtpUser = readString(data, 336, 32);
    			if (smtpUser != null) {
    				editSmtpUser.setText(smtpUser);
    			}
    			String smtpPwd = readString(data, 368, 32);
    			if (smtpPwd != null) {
    				editSmtpPwd.setText(smtpPwd);
    			}
    			int sslEnable = Packet.byteArrayToInt_Little(data, 400);
    			if(sslEnable == 1){
    				sslSwitch.setChecked(true);
    				isSSL = true;
    			}
    			break;
    		case 61512:// 设备保存的反馈
    			// Shown for any 61512 reply; its bytes are not read.
    			Toast.makeText(EmailSettingActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
    			break;
    		}
		}
	};

}
