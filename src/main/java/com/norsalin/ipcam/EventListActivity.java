/*
 * Shows one event row per entry the app exports, and opens the storage browser for the camera
 * whose row is tapped. Rows come from app.exportCamRowInfoEvent(). A click makes the camera at the
 * same position in app.cameraList the app's current camera, then starts EventListDetailActivity3.
 * Camera callbacks are turned into messages on myHandler, which reloads the rows on the main
 * thread. onResume and onPause add and remove this activity as a delegate, and register and
 * unregister the home-key and screen-off receivers, in matching pairs.
 */
package com.norsalin.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalin.ipcam.adpater.EventListAdapter;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class EventListActivity extends Activity implements IRegisterIOTCListener {
	private ListView listView;
	private EventListAdapter adapter = null;
	private TextView title;
	private BabyMonitorApp app = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_view);
		

		app = (BabyMonitorApp) this.getApplication();
		// Rows are fetched here, again in onResume, and on every handler message, so the list
		// follows camera state while the activity lives.
		adapter= new EventListAdapter(this,app.exportCamRowInfoEvent());
		
		initCameraList();
		
		listView = findViewById(R.id.lstEventList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// The click position indexes app.cameraList directly, so the order of the exported
				// rows has to match camera order for a tap to open the camera shown in the row.
				// EventListDetailActivity3 reads app.myCamera in onCreate to register itself and
				// send its requests.
				app.myCamera = app.cameraList.get(position);
				Intent intent = new Intent();     
				Bundle bundle = new Bundle();    
				// Both the uuid and uid keys carry the same mUID, the account is fixed to admin
				// and the channel to 0.
				bundle.putString("dev_uuid" , app.myCamera.mUID);  
				bundle.putString("dev_uid" , app.myCamera.mUID);
				bundle.putString("dev_nickname" , app.myCamera.mName);	
				bundle.putString("view_acc" , "admin");	
				bundle.putString("view_pwd" , app.myCamera.mPwd);	
				bundle.putInt("camera_channel" , 0);	
				intent.putExtras(bundle);
				intent.setClass(EventListActivity.this ,EventListDetailActivity3.class);
				EventListActivity.this.startActivity(intent);

			}
		});
	}
	
	/**
	 * The handler is created while the activity is built, so it is bound to the main thread's
	 * looper, and the adapter is only touched on that thread. Every message reloads all rows
	 * whatever its what value, which is only logged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			Log.d("mark1211", "EventListActivity handle msg "+String.valueOf(msg.what));
			adapter.setList(app.exportCamRowInfoEvent());
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
				
		// obtainMessage takes a pooled Message already targeted at myHandler, and what holds the
		// session result code.
		Message msg = myHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		myHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		bd.putInt("sessionChannel", avChannel);
		
		Message msg = myHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		myHandler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		bd.putInt("sessionChannel", avChannel);
		bd.putByteArray("data", data);
		
		Message msg = myHandler.obtainMessage();
		// Here what is the IOCtrl message type rather than a result code, but the handler treats
		// both the same way.
		msg.what = avIOCtrlMsgType;
		msg.setData(bd);
		myHandler.sendMessage(msg);
	}
	/**
	 * Runs once from onCreate and registers this activity as listener on each camera in
	 * app.cameraList.
	 */
	private void initCameraList() {
		for(Camera camera : app.cameraList){
			camera.registerIOTCListener(EventListActivity.this);
		}
	}
	protected void onResume() {
		Log.d("mark1211", "EventListActivity->onResume");
		super.onResume();
		// Paired with removeDelegateFromAll in onPause. The reload that follows picks up changes
		// made while another screen was in front.
		app.addDelegateForAll(EventListActivity.this);
		adapter.setList(app.exportCamRowInfoEvent());
		adapter.notifyDataSetChanged();
		// These receivers are unregistered in onPause, so each resume and pause cycle leaves no
		// extra registration behind.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}
	protected void onPause() {
		super.onPause();
		app.removeDelegateFromAll(EventListActivity.this);
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
	
}
