/*
 * Shows up to two cameras from app.cameraList at once, in the views monitor and monitor2.
 * showCameraList offers every camera, and isExist refuses a pick already on screen. Otherwise the
 * pick fills slot current, its UID is stored in mUIDs at the same index, and current advances.
 * onPause stops video on the cameras and detaches both views. onResume finds each stored UID again
 * and restarts it in its own slot.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.norsalin.ipcam.adpater.MusicAdapter;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Monitor;

import java.util.ArrayList;

public class MutiCameraViewActivity1 extends Activity {
	private BabyMonitorApp app;
	/**
	 * Matches the two slots, 0 and 1, handled by startShowVideo.
	 */
	private static final int MAX_CAMERA = 2;
	private Monitor monitor = null;
	private Monitor monitor2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muti_camera_view1);
		app = (BabyMonitorApp) getApplication();
		System.gc();
	}
	/**
	 * Next free slot. It rises together with mUIDs in the dialog handler, so it equals
	 * mUIDs.size(), and nothing here lowers it.
	 */
	private int current = 0;
	private ArrayList<String> mUIDs = new ArrayList<String>();
	/**
	 * Slot 0 uses R.id.monitor and slot 1 uses R.id.monitor2. Each detaches its view's previous
	 * camera before attaching cam and starting channel 0, and any other i is ignored.
	 */
	public void startShowVideo(MyCamera cam,int i){
		switch(i){
		case 0:
			if(monitor != null){
				monitor.detachCamera();
			}
			
			monitor = null;
			monitor = (Monitor) findViewById(R.id.monitor);
			monitor.setMaxZoom(20.0f);
			monitor.attachCamera(cam, Camera.DEFAULT_AV_CHANNEL);
			monitor.setVisibility(View.VISIBLE);
			cam.startShow(Camera.DEFAULT_AV_CHANNEL, true);
			break;
		case 1:
			
			if(monitor2 != null){
				monitor2.detachCamera();
			}
			monitor2 = null;
			monitor2 = (Monitor) findViewById(R.id.monitor2);
			monitor2.setMaxZoom(20.0f);
			monitor2.attachCamera(cam, Camera.DEFAULT_AV_CHANNEL);
			monitor2.setVisibility(View.VISIBLE);
			cam.startShow(Camera.DEFAULT_AV_CHANNEL, true);
			break;
		}
	}
	/**
	 * A slot counts as occupied while its Monitor field is non-null; onPause detaches it and
	 * onResume attaches its camera again.
	 */
	public Boolean isExist(String uid){
		if(monitor != null){
			if(monitor.exportCamUID().equals(uid)){
				return true;
			}
		}
		
		if(monitor2 != null){
			if(monitor2.exportCamUID().equals(uid)){
				return true;
			}
		}
		
		return false;
	}
	public void back(View v) {
		this.finish();
	}
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder ;
	public void showCameraList(View v){
		// Names follow app.cameraList order, so which indexes the same camera in the click
		// handler.
		String[] cameraName = new String[app.cameraList.size()];
		for(int i=0; i<app.cameraList.size();i++){
			cameraName[i] = app.cameraList.get(i).getName();
		}
		builder = new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.icon);
	    builder.setTitle(R.string.dialog_tips6);
	    builder.setAdapter(new MusicAdapter(cameraName, true, this),
	        	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(isExist(app.cameraList.get(which).mUID)){
						Toast.makeText(MutiCameraViewActivity1.this, R.string.warn_multi_add_repeated, Toast.LENGTH_LONG).show();
					}else{
						
						// Example: after two picks current is 2, so a third pick only shows the
						// limit toast.
						if(current < MAX_CAMERA){
							startShowVideo(app.cameraList.get(which),current);
							// Stored at the slot's own index, which onResume passes back to
							// startShowVideo.
							mUIDs.add(app.cameraList.get(which).mUID);
							current ++;
						}else{
							Toast.makeText(MutiCameraViewActivity1.this, R.string.warn_multi_max_reached, Toast.LENGTH_LONG).show();
						}
					}
				}

			});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				
			}
		});
	    alertDialog = builder.create();
	    alertDialog.getListView().setScrollbarFadingEnabled(false);
		alertDialog.setCancelable(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {}});
		
	    if(!alertDialog.isShowing()){
				alertDialog.show();
		}
	       
		// Stretches the shown dialog to the full display size, centred vertically.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width  = d.getWidth();
		p.gravity = Gravity.CENTER_VERTICAL;
		
		alertDialog.getWindow().setAttributes(p);
	}


	 /**
	  * Stops channel 0 on every camera in app.cameraList, shown or not, then detaches each filled
	  * view. current and mUIDs are kept for onResume.
	  */
	 @Override
	protected void onPause() {
		super.onPause();
		//结束每一路的视频(停止视频)
		for(int i=0; i<app.cameraList.size();i++){
			app.cameraList.get(i).stopShow(Camera.DEFAULT_AV_CHANNEL);
		}
		
		if(monitor != null){
			monitor.detachCamera();
		}
		
		if(monitor2 != null){
			monitor2.detachCamera();
		}
		
	}

	/**
	 * Shows again, each in its own slot, the cameras that onPause stopped; a camera deleted in
	 * the meantime leaves its slot empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		for(int i=0; i<mUIDs.size();i++){
			MyCamera cam = app.exportCameraOf(mUIDs.get(i));
			if(cam != null){
				startShowVideo(cam, i);
			}
		}
	}
	
}
