/*
 * Lets the user choose the camera's night vision mode (on, off, automatic or a daily time window)
 * and keeps the screen in step with the camera. Each time the screen resumes, it asks the camera
 * for the current mode. receiveIOCtrlData decodes the reply on the IOTC thread and posts the
 * matching checkmark, and for a time window the start and end times, to the UI thread. On, off and
 * automatic are sent as soon as they are tapped, but the time window is sent only by setTime, when
 * the user leaves through the title back button or the system back key. The four hour and minute
 * text views are shared state: the picker dialog writes them and setTime reads them back as
 * minutes.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.view.PickerView;
import com.norsalin.ipcam.view.PickerView.onSelectListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class NightVisionActivity extends Activity implements OnClickListener,IRegisterIOTCListener{
	private ImageButton left;
	private TextView title;
	private ImageView onImg,offImg,autoImg,timeImg;
	private RelativeLayout on,off,auto,time,startTimeLayout,endTimeLayout;
	private BabyMonitorApp app;
	private TextView startHour,startMin,endHour,endMin;
	private PickerView hourPV,minPV;
	/**
	 * These two lists hold the zero-padded picker labels, "00" to "23" and "00" to "59", and
	 * showDialog refills them on every call.
	 */
	private List<String> hour=new ArrayList<>();
	private List<String> min=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_night_vision);
		app=(BabyMonitorApp) getApplication();
		app.myCamera.registerIOTCListener(this);
		initview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the current night vision state every time the screen comes to the front. The
		// answer arrives as type 61488; onPause removes the listener, so it is added again here.
		app.myCamera.registerIOTCListener(this);
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61481, AVIOCTRLDEFs
				.SMsgAVIoctrlNigthVisionGetReq.parseContent());
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
		// From here on, night vision replies are ignored until onResume adds the listener again
		// and repeats the request.
		app.myCamera.unregisterIOTCListener(this);
	}
	
	//初始化所有控件
	public void  initview(){
		title=(TextView) findViewById(R.id.bm_title_text);
		title.setText(R.string.nightvision);
		left=(ImageButton) findViewById(R.id.bm_left_bt);
		left.setVisibility(View.VISIBLE);
		onImg=(ImageView) findViewById(R.id.on_img);
		offImg=(ImageView) findViewById(R.id.off_img);
		autoImg=(ImageView) findViewById(R.id.auto_img);
		timeImg=(ImageView) findViewById(R.id.time_img);
		on=(RelativeLayout) findViewById(R.id.on_layout);
		off=(RelativeLayout) findViewById(R.id.off_layout);
		auto=(RelativeLayout) findViewById(R.id.auto_layout);
		time=(RelativeLayout) findViewById(R.id.time_layout);
		startTimeLayout=(RelativeLayout) findViewById(R.id.startTimeLayout);
		endTimeLayout=(RelativeLayout) findViewById(R.id.endTimeLayout);
		on.setOnClickListener(this);
		off.setOnClickListener(this);
		auto.setOnClickListener(this);
		left.setOnClickListener(this);
		time.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		//补光时间功能只有更新后的摄像头才支持
		if(app.myCamera.version>=0X7c){
			time.setVisibility(View.VISIBLE);
		}
		startHour=(TextView) findViewById(R.id.startHourTv);
		startMin=(TextView) findViewById(R.id.startMinTv);
		endHour=(TextView) findViewById(R.id.endHourTv);
		endMin=(TextView) findViewById(R.id.endMinTv);
	};
	//显示选择时间的弹出框并自动匹配框中时间和夜视时间
	public void showDialog(final boolean isStart) {
		// The lists are fields kept between dialogs, so they are emptied first; without this a
		// second dialog would show every label twice, 48 hours and 120 minutes.
		hour.clear();
		min.clear();
		LayoutInflater inflater=(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view= inflater.inflate(R.layout.pick_view, null);
		final Dialog dialog=new Dialog(this, R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();
		hourPV=(PickerView) view.findViewById(R.id.startTimeHour);
		minPV=(PickerView) view.findViewById(R.id.startTimeMin);
		// Values below 10 get a leading zero, so every label is two digits and toMinutes can parse
		// it straight back.
		for(int i=0;i<24;i++){
			if(i<10){
				hour.add("0"+i);
			}else{
				hour.add(""+i);
			}
		}
		for(int i=0;i<60;i++){
			if(i<10){
				min.add("0"+i);
			}else{
				min.add(""+i);
			}
		}
		hourPV.setData(hour);
		minPV.setData(min);
		//设置小时和分钟选中的时候事件
		hourPV.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				if(isStart){
					startHour.setText(text);
				}else{
					endHour.setText(text);
				}
			}
		});
		minPV.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				if(isStart){
					startMin.setText(text);
				}else{
					endMin.setText(text);
				}
			}
		});
	}
	//将夜视时间转换成分钟数
	public int toMinutes(String hour,String min){
		// Example: "07" and "30" give 7*60+30 = 450. Text that is not a whole number makes
		// Integer.valueOf throw NumberFormatException, which this method does not catch.
		int hours=Integer.valueOf(hour);
		int mins=Integer.valueOf(min);
		int minutes=hours*60+mins;
		return minutes;
	}
	//将分钟数转换成时间字符串显示在设置时间view上
	public String minutesToString(int i){
		// Splits the count into hours (i/60) and minutes (i%60), each padded to two digits: 450
		// gives "07:30" and 75 gives "01:15". Hours are not wrapped at 24, so 1500 gives "25:00".
		StringBuffer buffer=new StringBuffer();
		if(i/60<10){
			buffer.append("0"+i/60);
		}else{
			buffer.append(i/60);
		}
		buffer.append(":");
		if(i%60<10){
			buffer.append("0"+i%60);
		}else{
			buffer.append(i%60);
		}
		return buffer.toString();
		
	}
	//发送更改时间
	public void setTime(){
			// isShown is true only while the timed checkmark and all its parents are visible, so
			// the window is sent only when timed mode is the one selected. The times go as minutes
			// since midnight: 21:30 to 06:00 sends 1290 and 360.
			if(timeImg.isShown()){
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,61489, 
								AVIOCTRLDEFs.SMsgAVIoctrlNightVisionSetReq.parseContent(2,1,
								toMinutes(startHour.getText().toString(), startMin.getText().toString()),
								toMinutes(endHour.getText().toString(), endMin.getText().toString())
								));
				
			}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with the system back key sends a selected time window the same way the title
		// back button does.
		setTime();
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bm_left_bt:
			setTime();
			finish();
			break;
		case R.id.on_layout:
			setvisiblity(onImg);
			//不显示设置时间layout
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
			//打开时为1，不支持时间参数，所以后面两个参数写0
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61489, AVIOCTRLDEFs.
					SMsgAVIoctrlNightVisionSetReq.parseContent(1, 1, 0, 0));
			break;
		case R.id.off_layout:
			setvisiblity(offImg);
			//不显示时间layout
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
			//关闭时参数为1，不支持时间参数，所以后面三个参数写0；
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61489, AVIOCTRLDEFs.
					SMsgAVIoctrlNightVisionSetReq.parseContent(1, 0, 0, 0));
			break;
		case R.id.auto_layout:
			setvisiblity(autoImg);
			//不显示时间layout
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
			//自动为0，其他参数为0
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61489, AVIOCTRLDEFs.
					SMsgAVIoctrlNightVisionSetReq.parseContent(0, 0, 0, 0));
			
			break;
		case R.id.time_layout:
			//点击后显示设置时间layout
			setvisiblity(timeImg);
			startTimeLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.VISIBLE);
			
			break;
		case R.id.startTimeLayout:
			//启动时间弹出框
			showDialog(true);
			break;
		case R.id.endTimeLayout:
			showDialog(false);
			break;
		}
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
		case 61488:
			//如果为自动则显示自动的勾勾，为时间设置则显示时间设置，否则是打开或者关闭勾勾
			if(data[0]==0){
				postVisiblity(autoImg);
			}else if(data[0]==2){
				postVisiblity(timeImg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startTimeLayout.setVisibility(View.VISIBLE);
						endTimeLayout.setVisibility(View.VISIBLE);
					}
				});
				int startTime=Packet.byteArrayToInt_Little(data, 8);
				int endTime=Packet.byteArrayToInt_Little(data, 12);
				// Each minute count becomes "hh:mm" and is split at the colon so the hour and
				// minute views can be filled separately; for example, 1290 becomes "21" and "30".
				String sStartTime=minutesToString(startTime);
				String[] sStartTimeStrings=sStartTime.split(":");
				String sEndTime=minutesToString(endTime);
				String[] sEndTimeStrings=sEndTime.split(":");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				startHour.setText(sStartTimeStrings[0]);
				startMin.setText(sStartTimeStrings[1]);
				endHour.setText(sEndTimeStrings[0]);
				endMin.setText(sEndTimeStrings[1]);
					}
				});
			}else{
				// A value other than 0 or 1 at byte 4 leaves the checkmarks unchanged.
				if(data[4]==0){
					postVisiblity(offImg);
				}else if(data[4]==1){
					postVisiblity(onImg);
				}
			}
			break;
		}
	};
	//显示勾勾
	public void setvisiblity(ImageView img){
		// All four images are hidden before the chosen one is shown, so after the call img is the
		// only one of them that is visible.
		onImg.setVisibility(View.INVISIBLE);
		offImg.setVisibility(View.INVISIBLE);
		autoImg.setVisibility(View.INVISIBLE);
		timeImg.setVisibility(View.INVISIBLE);
		img.setVisibility(View.VISIBLE);
	}
	//IOTC事件的属于子线程，所以要用post
	public void postVisiblity(final ImageView img){
		// setvisiblity updates all four images.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setvisiblity(img);
			}
		});
	}
	
}
