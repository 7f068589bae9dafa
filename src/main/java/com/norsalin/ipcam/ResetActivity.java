package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class ResetActivity extends Activity implements IRegisterIOTCListener {
	
	private BabyMonitorApp app;
	private TextView title;
	private ImageButton left;
	/**
	 * Countdown seconds, shared by the reset and reboot dialogs and set back to 60 each time one
	 * is shown.
	 */
	private int time = 60;
	private TextView resetTimeTV;
	private TextView rebootTimeTV;
	private TextView resetTips;
	private TextView rebootTips;
	private AlertDialog resetDialog;
	private AlertDialog rebootDialog;
	/**
	 * Cleared in onPause so a late reply shows no countdown dialog while this screen is hidden. In
	 * that case no countdown runs and no automatic return home happens.
	 */
	private boolean isActivityRunning = true;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				showResetDlg();
				// This runs after showResetDlg queued message 113, but that message is handled
				// only after this case returns, so the first tick already sees 60.
				time = 60;
				break;
			case 2:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				showRebootDlg();
				time = 60;
				break;
			case 5:
				Intent homeBroadcast = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", app.myCamera.getUID());
				homeBroadcast.putExtras(bundle);
				homeBroadcast.setAction("go_back_home_activity");
				Intent intent = new Intent(ResetActivity.this,BMHomeActivity.class);
				ResetActivity.this.startActivity(intent);
				ResetActivity.this.finish();
				// The broadcast carries the current camera's UID under "dev_uid" and is sent after
				// the home screen is started and this screen is finished.
				ResetActivity.this.sendBroadcast(homeBroadcast);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case 113:
				// Each tick shows the value and reschedules itself one second later. Starting from
				// 60, it shows 60 down to 1, then with time at 0 it dismisses the dialog and posts
				// message 5, about a minute after the reply.
				if(time > 0){
					resetTimeTV.setText(time+"");
					time --;
					handler.sendEmptyMessageDelayed(113,1000);
				}else{
					resetDialog.dismiss();
					handler.sendEmptyMessage(5);
				}
				break;

			case 114:
				if(time > 0){
					rebootTimeTV.setText(time+"");
					time --;
					handler.sendEmptyMessageDelayed(114,1000);
				}else{
					rebootDialog.dismiss();
					handler.sendEmptyMessage(5);
				}
				break;
			case 115:
				Toast.makeText(ResetActivity.this, R.string.video_tips39, Toast.LENGTH_SHORT).show();
				break;
			case 116:
				Toast.makeText(ResetActivity.this, R.string.video_tips40, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		app = (BabyMonitorApp)this.getApplication();
		app.myCamera.registerIOTCListener(this);
		title = (TextView)findViewById(R.id.bm_title_text);
		left = (ImageButton)findViewById(R.id.bm_left_bt);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.add_tips26));
		progressDialog.setCanceledOnTouchOutside(false);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetActivity.this.finish();
			}
		});
		title = (TextView)findViewById(R.id.bm_title_text);
		title.setText(R.string.reset);
		title.setVisibility(View.VISIBLE);
		RelativeLayout backup = (RelativeLayout)findViewById(R.id.backup);
		RelativeLayout restore = (RelativeLayout)findViewById(R.id.restore);
		// Only at version 122 or higher are the backup and restore rows made visible. Otherwise
		// they keep their layout visibility.
		if(app.myCamera.version >= 122){
			backup.setVisibility(View.VISIBLE);
			restore.setVisibility(View.VISIBLE);
		}
	}
	
	public void reset(View v){
		dialog(getResources().getString(R.string.video_tips37),true);
	}
	
	public void restart(View v){
		dialog(getResources().getString(R.string.video_tips38),false);
	}
	
	
	/**
	 * The button labelled ok is the one that acts. isReset chooses between executeReset and
	 * executeRestart, while cancel only closes the dialog.
	 */
	public void dialog(String message,final boolean isReset){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(message);
		builder.setPositiveButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing here dismisses this progress dialog. Only a reset or reboot reply,
				// handled as message 1 or 2, does.
				progressDialog.show();
				if(isReset){
					executeReset();
				}else{
					executeRestart();
				}	
			}
		});
		builder.create().show();
	}
	
	private void executeReset(){
		// The reply type 61607 is matched in receiveIOCtrlData.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61606 ,AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyFactorySettingReq.parseContent(0));
	}
	
	private void executeRestart(){
		// The reply type 61605 is matched in receiveIOCtrlData.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61604 ,AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyRebootReq.parseContent(0));
	}
	
	public void backup(View view){
		// Shows no progress dialog. A 61873 reply produces a toast.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61872, AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyRebootReq.parseContent(0));
	}
	
	public void restore(View view){
		// Shows no progress dialog. A 61875 reply produces a toast.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61874, AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyRebootReq.parseContent(0));
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Maps reply types to handler messages: 61607 to 1, 61605 to 2, 61873 to 115 and 61875 to
		// 116. Other types are ignored.
		switch (avIOCtrlMsgType) {
		case 61607:
			handler.sendEmptyMessageDelayed(1,0);
			
			break;

		case 61605:
			handler.sendEmptyMessage(2);
			break;

		case 61873:
			handler.sendEmptyMessage(115);
			break;

		case 61875:
			handler.sendEmptyMessage(116);
			break;
		default:
			break;
		}
	}

	private void showResetDlg(){
		if(isActivityRunning){
			// A new dialog is built for every reply, and the field now points to it, so the
			// countdown dismisses the most recent one.
			resetDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.HoloAlertDialog)).create();
			resetDialog.setCancelable(false);
			View view = resetDialog.getLayoutInflater().inflate(R.layout.time_dialog, null);
			resetDialog.setView(view);
			resetTimeTV = (TextView)view.findViewById(R.id.timeTV);
			resetTips = (TextView)view.findViewById(R.id.tips);
			resetTips.setText(R.string.video_tips41);
			resetDialog.show();
			// Starts the countdown immediately. Each later tick is scheduled by the 113 case
			// itself.
			handler.sendEmptyMessage(113);
		}
	}

	private void showRebootDlg(){
		if(isActivityRunning){
			rebootDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.HoloAlertDialog)).create();
			rebootDialog.setCancelable(false);
			View view = rebootDialog.getLayoutInflater().inflate(R.layout.time_dialog, null);
			rebootDialog.setView(view);
			rebootTimeTV = (TextView)view.findViewById(R.id.timeTV);
			rebootTips = (TextView)view.findViewById(R.id.tips);
			rebootTips.setText(R.string.video_tips42);
			rebootDialog.show();
			// Starts the reboot countdown, which ticks through message 114.
			handler.sendEmptyMessage(114);				
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
		isActivityRunning = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
		isActivityRunning = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops the camera from delivering replies to a destroyed screen.
		app.myCamera.unregisterIOTCListener(this);
	}
 
}
