/*
 * Shows the camera's video settings and fills the screen from the camera's replies. onCreate
 * registers this activity as an IOTC listener, then sends message types 866 and 61888.
 * receiveIOCtrlData passes each payload from this camera to myHandler, which updates the
 * environment row and tb_bigangle on the UI thread. The environment row opens a chooser, and its
 * pick comes back through onActivityResult; the other rows start their own setting screens.
 * Toggling tb_bigangle sends 61890 with 1 or 0 and, once the device state has been shown, may
 * offer a reboot.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class VideoSettingActivity extends Activity implements IRegisterIOTCListener {

	private ProgressBar videoQualityBar;
	private ProgressBar environmentBar;	
	private RelativeLayout enverimentlayout;
	private RelativeLayout videoqualitlayout;
	private RelativeLayout nightvision;
	private RelativeLayout nightbrightnesslayout;
	private RelativeLayout bigangle;
	private RelativeLayout flipLayout;
	private TextView videoQualityText;
	private TextView environmentText;
	
	private TextView title;
	private ImageButton left;
	
	private BabyMonitorApp app;

	
	
	/**
	 * Stays false until the first 61889 payload has set tb_bigangle, so setting the toggle from
	 * the device state never opens the reboot dialog; only later checks do.
	 */
	private boolean isShowDialog = false;
	private ToggleButton tb_bigangle;
	/**画质品质*/
	private int mVideoQuality = -1;
	/**
	 * Last environment mode reported by the camera, an index from 0 to 3 into
	 * R.array.environment_mode; -1 until a valid payload arrives.
	 */
	private int mEnvMode = -1;
	
	private int newVideoQuality = -1;
	private int newVideoFlip = -1;
	/**
	 * Mode picked in the chooser, or -1 when none; when set, it takes precedence over mEnvMode as
	 * the chooser's starting value.
	 */
	private int newEnvMode = -1;
	
	private View.OnClickListener Listener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nightvisionlayout:
				Intent night=new Intent();
				night.setClass(VideoSettingActivity.this, NightVisionActivity.class);
				startActivity(night);
				break;
			case R.id.videomodlelayout:
				Intent flip=new Intent();
				flip.setClass(VideoSettingActivity.this, BMAvideomodleActivity1.class);
				startActivity(flip);
				break;
			case R.id.videoqualitlayout:
			case R.id.enverimentlayout:
				// Both rows open the environment mode chooser
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				intent.setClass(VideoSettingActivity.this, BMAdvancedSetChangeActivity.class);
				extras.putInt("from", 3);
				// Example: the camera reported 2 and nothing has been picked, so the chooser opens
				// on 2; after the user picks 1, it reopens on 1.
				if (newEnvMode != -1) {
				   extras.putInt("defaultValue", newEnvMode);
				}else
				extras.putInt("defaultValue", mEnvMode);
			    intent.putExtras(extras);
			    // Request code 3 is the one onActivityResult matches to read the picked position.
			    startActivityForResult(intent, 3);
				break;
			case R.id.bm_left_bt:
				finish();
				break;
			case R.id.nightbrightnesslayout:
				Intent intentNight=new Intent();
				intentNight.setClass(VideoSettingActivity.this, NightVisionBrightness.class);
				startActivity(intentNight);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_setting_activity);	

		app = (BabyMonitorApp) this.getApplication();
	
		

		videoqualitlayout = (RelativeLayout) findViewById(R.id.videoqualitlayout);
		flipLayout=(RelativeLayout) findViewById(R.id.videomodlelayout);
		
		enverimentlayout = (RelativeLayout) findViewById(R.id.enverimentlayout);
		videoQualityBar = (ProgressBar) findViewById(R.id.progressVideoQuality);

		environmentBar = (ProgressBar) findViewById(R.id.progressEnvironment);
		nightvision=(RelativeLayout) findViewById(R.id.nightvisionlayout);
		bigangle=(RelativeLayout) findViewById(R.id.bigangle);
		tb_bigangle=(ToggleButton) findViewById(R.id.tb_bigangle);
		// The listener fires on user taps and also on setChecked calls from myHandler that change
		// the state; 1 turns the setting on and 0 off, both sent as message type 61890.
		tb_bigangle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   if (isChecked) {
					   app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61890, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(1));
					   if (isShowDialog) {
					    showRebootDialog(getResources().getString(R.string.video_tips));
					   }
				 }else {
					 app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61890, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
					 
				}
				
			}
		});
		nightbrightnesslayout=(RelativeLayout) findViewById(R.id.nightbrightnesslayout);
		// The night brightness and tb_bigangle rows are made visible only for a version of 124 or
		// above on model "610"; otherwise they keep the visibility the layout gives them.
		if (app.myCamera.version>=124) {
			if ((app.myCamera.mModel.equals("610"))){
				nightbrightnesslayout.setVisibility(View.VISIBLE);
				bigangle.setVisibility(View.VISIBLE);

			}
		}
		environmentText = (TextView) findViewById(R.id.txtEnvironmentId);
		videoQualityText = (TextView) findViewById(R.id.txtVideoQualityId);
		left = (ImageButton) findViewById(R.id.bm_left_bt);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(Listener);
		
		title = (TextView) findViewById(R.id.bm_title_text);
		title.setText(R.string.video_settings);
		title.setVisibility(View.VISIBLE);

		nightvision.setOnClickListener(Listener);
		videoqualitlayout.setOnClickListener(Listener);
		nightbrightnesslayout.setOnClickListener(Listener);
		// Both rows start disabled; the environment row is enabled only by a valid 867 payload in
		// myHandler.
		videoqualitlayout.setEnabled(false);
		enverimentlayout.setEnabled(false);
		flipLayout.setOnClickListener(Listener);
		enverimentlayout.setOnClickListener(Listener);
		// The listener is registered before the requests go out, so replies that arrive quickly
		// are not lost.
		app.myCamera.registerIOTCListener(this);
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 866, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61888, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
	}

	/**
	 * The positive button, labelled no, only closes the dialog; the negative button, labelled yes,
	 * sends 61604 built by SMsgAVIoctrlSetOneKeyRebootReq.
	 */
	public void showRebootDialog(String mes) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this).setMessage(mes);
		builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
		builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61604, AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyRebootReq.parseContent(0));
			}
		});
		 
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Bundle extras = null;
		if(data != null) {
			extras = data.getExtras();
		}
		// A result without data or extras changes nothing.
		if(extras == null) return;
		
		switch(requestCode) {
		case 3:
			if(resultCode == Activity.RESULT_OK) {
				// getInt gives 0 when the key is absent. A position of -1 still resets newEnvMode,
				// so the next chooser opens on mEnvMode, but it leaves the text as it was.
				int position = extras.getInt("position");
				newEnvMode = position;
				if (position != -1) {
				  environmentText.setText(getResources().getStringArray(R.array.environment_mode)[position]);
				}				
			}
			break;
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so the handler runs there and may touch views;
	 * each message carries the raw payload under "data".
	 */
	private Handler myHandler = new Handler() { 
		   public void handleMessage(Message msg) {
			   Bundle bundle = msg.getData();
			   byte[] data = bundle.getByteArray("data");
				switch (msg.what) {
				case 867:
					// The mode is the single byte at offset 4; only 0 to 3 index the string array,
					// and any other value leaves the progress bar showing and the row disabled.
					int environmentMode = data[4];
					if(environmentMode >= 0 && environmentMode <= 3) {
						environmentBar.setVisibility(View.GONE);
						environmentText.setText(getResources().getStringArray(R.array.environment_mode)[environmentMode]);
						enverimentlayout.setEnabled(true);
						mEnvMode = environmentMode;

					}
					break;
				case 61889:
				{
					 // Reads a little-endian int from bytes 0 to 3; only 1 checks the toggle, and
					 // any other value unchecks it.
					 int isbigangle=Packet.byteArrayToInt_Little(data, 0);
					 if (isbigangle==1) {
						 tb_bigangle.setChecked(true);
				   }else {
					 tb_bigangle.setChecked(false);

				}
					 isShowDialog=true;
				}
					break;
				default:
					break;
				}
		   };
	};
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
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

		// Only payloads from the camera this screen serves are passed on; UUIDs compare
		// case-insensitively, and the cast requires camera to be a MyCamera.
		if (app.myCamera.getUUID().equalsIgnoreCase(((MyCamera) camera).getUUID())) {

			Message msg = myHandler.obtainMessage();	
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receivers are kept only while the screen is in front; onPause removes them.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the camera stops calling a finished screen.
		app.myCamera.unregisterIOTCListener(this);
	}
}
