/*
 * Lets the user view and edit up to three motion detection rectangles on a Monitor view and
 * exchange them with the camera as 84-byte IO control payloads. The first received frame triggers
 * a single 806 request. Its 807 reply is copied into motion_data, and its twelve coordinates are
 * pushed into the monitor. save reads the coordinates back from the monitor, writes them over
 * bytes 36 to 83 of motion_data and sends the buffer as 804; a 805 reply shows a toast. Camera
 * replies pass through myHandler, so the monitor is updated on the main thread.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

public class MotionAreaActivity extends Activity implements AdapterView.OnItemSelectedListener,IRegisterIOTCListener{
	public Spinner position_spinner;
	private ArrayAdapter<String> adapter;
	private BabyMonitorApp app;
	
	/**
	 * Spinner labels: positions 0, 1 and 2 select areas 1, 2 and 3 through onItemSelected.
	 */
	private String[] area_list={"1","2","3"};
	private Monitor monitor;
	public Button detect_all;
	public Button detect_clear;
	
	/**
	 * Shared by the 804 request and the 807 reply. Bytes 36 to 83 hold twelve little-endian ints
	 * in this order: start x1 to x3, start y1 to y3, stop x1 to x3, stop y1 to y3. Stop y3
	 * therefore sits at 36 + 11 × 4 = 80. Bytes 0 to 35 are whatever the last 807 reply carried,
	 * or zeros if none has arrived.
	 */
	private byte[] motion_data = new byte[84];
	
	
	/**
	 * receiveFrameData runs for every frame; this flag limits the 806 request to the first one,
	 * and nothing resets it while the activity lives.
	 */
	private boolean areasRequested = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motion_area);
		
		app = (BabyMonitorApp) getApplication();
		// From here every IO control reply of this camera reaches receiveIOCtrlData; onDestroy
		// removes the listener.
		app.myCamera.registerIOTCListener(this);
		
		//设置移动探测区域
		monitor = (Monitor) findViewById(R.id.monitor);
		
		monitor.startSelectMotionArea();//开始选择探测区域
		monitor.setMaxZoom(20.0f);
		
		Button detect_all = (Button)findViewById(R.id.detect_all);
		Button detect_clear = (Button)findViewById(R.id.detect_clear);
		
		detect_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				monitor.allDetectArea();//全部探测区域
			}
		});
		detect_clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				monitor.clearDetectArea();//清除探测区域
			}
		});
		
		position_spinner = (Spinner)findViewById(R.id.position_spinner);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, area_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		position_spinner.setAdapter(adapter);
		//绑定 Spinner 监听器
		position_spinner.setOnItemSelectedListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the camera stops calling a finished screen.
		app.myCamera.unregisterIOTCListener(this);
	}
	

	public void back(View v){
		onBackPressed();
	}
	/**
	 * Only the twelve coordinates change; the rest of motion_data goes back as the last 807 reply
	 * left it.
	 */
	public void save(View view){
		int start_x1 = monitor.getStartX1();
		int start_x2 = monitor.getStartX2();
		int start_x3 = monitor.getStartX3();
		int start_y1 = monitor.getStartY1();
		int start_y2 = monitor.getStartY2();
		int start_y3 = monitor.getStartY3();
		int end_x1 = monitor.getStopX1();
		int end_x2 = monitor.getStopX2();
		int end_x3 = monitor.getStopX3();
		int end_y1 = monitor.getStopY1();
		int end_y2 = monitor.getStopY2();
		int end_y3 = monitor.getStopY3();
		
		// Offsets step by four bytes in the same order that the 807 branch of myHandler reads
		// them.
		System.arraycopy(Packet.intToByteArray_Little(start_x1), 0, motion_data, 36, 4);
		System.arraycopy(Packet.intToByteArray_Little(start_x2), 0, motion_data, 40, 4);
		System.arraycopy(Packet.intToByteArray_Little(start_x3), 0, motion_data, 44, 4);
		System.arraycopy(Packet.intToByteArray_Little(start_y1), 0, motion_data, 48, 4);
		System.arraycopy(Packet.intToByteArray_Little(start_y2), 0, motion_data, 52, 4);
		System.arraycopy(Packet.intToByteArray_Little(start_y3), 0, motion_data, 56, 4);
		System.arraycopy(Packet.intToByteArray_Little(end_x1), 0, motion_data, 60, 4);
		System.arraycopy(Packet.intToByteArray_Little(end_x2), 0, motion_data, 64, 4);
		System.arraycopy(Packet.intToByteArray_Little(end_x3), 0, motion_data, 68, 4);
		System.arraycopy(Packet.intToByteArray_Little(end_y1), 0, motion_data, 72, 4);
		System.arraycopy(Packet.intToByteArray_Little(end_y2), 0, motion_data, 76, 4);
		System.arraycopy(Packet.intToByteArray_Little(end_y3), 0, motion_data, 80, 4);
		// 804: set motion area request
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 804, motion_data);
		
		
	}
	
	/**
	 * Built on the main thread, so its messages are handled there. msg.what is the IO control type
	 * set by receiveIOCtrlData, and only 805 and 807 act.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// Null when the camera sent no payload. The 805 branch never reads it, while the
				// 807 branch needs at least 84 bytes.
				byte[] src = data.getByteArray("data");
				switch (msg.what) {
				
					case 805:
						Toast.makeText(MotionAreaActivity.this, "Save Successfully", Toast.LENGTH_SHORT).show();
					break;
					
					case 807:
					// The whole reply is kept first so that a later save resends the camera's own
					// bytes 0 to 35 with the new coordinates.
					System.arraycopy(src, 0, motion_data, 0, 84);
					
					 int start_x1 = Packet.byteArrayToInt_Little(src, 36);
					 int start_x2 = Packet.byteArrayToInt_Little(src, 40);
					 int start_x3 = Packet.byteArrayToInt_Little(src, 44);
					 int start_y1 = Packet.byteArrayToInt_Little(src, 48);
					 int start_y2 = Packet.byteArrayToInt_Little(src, 52);
					 int start_y3 = Packet.byteArrayToInt_Little(src, 56);
					 int end_x1 = Packet.byteArrayToInt_Little(src, 60);
					 int end_x2 = Packet.byteArrayToInt_Little(src, 64);
					 int end_x3 = Packet.byteArrayToInt_Little(src, 68);
					 int end_y1 = Packet.byteArrayToInt_Little(src, 72);
					 int end_y2 = Packet.byteArrayToInt_Little(src, 76);
					 int end_y3 = Packet.byteArrayToInt_Little(src, 80);
					 
					monitor.setStartX1(start_x1);
					monitor.setStartX2(start_x2);
					monitor.setStartX3(start_x3);
					monitor.setStartY1(start_y1);
					monitor.setStartY2(start_y2);
					monitor.setStartY3(start_y3);
					monitor.setStopX1(end_x1);
					monitor.setStopX2(end_x2);
					monitor.setStopX3(end_x3);
					monitor.setStopY1(end_y1);
					monitor.setStopY2(end_y2);
					monitor.setStopY3(end_y3);
					 break;
				
				 default:
			        break;
				}
	        };
	};
	   
	   
	   
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinner positions start at zero while areas start at one: choosing "2" gives position 1
		// and setCurrentPosition(2).
		monitor.setCurrentPosition(position+1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
		// Request the current motion area once, on the first frame
		if(!areasRequested){
			// The answer comes back as type 807 through receiveIOCtrlData and is parsed in
			// myHandler.
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 806, AVIOCTRLDEFs.SMsgAVIoctrlMotionGetReq.parseContent());
			areasRequested = true;
		}
	}
	   
	   @Override
	   public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}
	   @Override
	   public void receiveSessionInfo(Camera camera, int resultCode) {}
	   @Override
	   public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
	   @Override
	   public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data){
		   // The type is printed in hex, so an 807 reply logs as 327.
		   Log.d("mark0119","recv:"+ Integer.toHexString(avIOCtrlMsgType)  +",uid:"+camera.mDevUID+((data == null) ? ",data:null":"data:not null"));
		   Bundle bundle = new Bundle();
		   bundle.putByteArray("data", data);
		   // The type becomes msg.what; every type is forwarded, and myHandler ignores all but 805
		   // and 807.
		   Message msg = myHandler.obtainMessage(avIOCtrlMsgType);
		   msg.setData(bundle);
		   myHandler.sendMessage(msg);
	   }

}
