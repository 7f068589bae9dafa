/*
 * Shows up to four cameras from app.cameraList side by side, each in its own Monitor slot.
 * showCameraList lets the user pick a camera, and isExist rejects one already on screen. Otherwise
 * startShowVideo fills slot current, the UID is recorded in mUIDs at the same index, and current
 * advances. onPause stops video on the cameras and detaches the views. onResume looks each
 * recorded UID up again with app.exportCameraOf and restarts it in its slot.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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

public class MutiCameraViewActivity extends Activity {
	private BabyMonitorApp app;
	/**
	 * Matches the four Monitor fields and cases 0 to 3 of startShowVideo. A larger value would let
	 * current reach a slot with no case, where nothing is shown.
	 */
	private static final int MAX_CAMERA = 4;
	private Monitor monitor = null;
	private Monitor monitor1 = null;
	private Monitor monitor2 = null;
	private Monitor monitor3 = null;
	/**
	 * Index of the next free slot. It rises in step with mUIDs, so it equals mUIDs.size(), and
	 * nothing in this class lowers it.
	 */
	private int current = 0;
	/** The UIDs shown, by slot, so that onResume can show them again. */
	private ArrayList<String> mUIDs = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muti_camera_view);
		app = (BabyMonitorApp) getApplication();
		System.gc();
	}
	/**
	 * Checks only the slots that have been filled. onPause detaches their cameras and onResume
	 * attaches them again.
	 */
	public Boolean isExist(String uid){
		if(monitor != null){
			if(monitor.exportCamUID().equals(uid)){
				return true;
			}
		}
		
		if(monitor1 != null){
			if(monitor1.exportCamUID().equals(uid)){
				return true;
			}
		}
		
		if(monitor2 != null){
			if(monitor2.exportCamUID().equals(uid)){
				return true;
			}
		}
		if(monitor3 != null){
			if(monitor3.exportCamUID().equals(uid)){
				return true;
			}
		}
		
		
		return false;
	}
	/**
	 * Each case detaches whatever camera its view held before attaching cam, so one view never
	 * carries two cameras. The field is looked up again with findViewById, which lets onResume
	 * reuse the same view after onPause. An i outside 0 to 3 does nothing.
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
			// Starts channel 0 of cam; onPause stops it again.
			cam.startShow(Camera.DEFAULT_AV_CHANNEL, true);
			break;
		case 1:
			if(monitor1 != null){
				monitor1.detachCamera();
			}
			monitor1 = null;
			monitor1 = (Monitor) findViewById(R.id.monitor1);
			monitor1.setMaxZoom(20.0f);
			monitor1.attachCamera(cam, Camera.DEFAULT_AV_CHANNEL);
			monitor1.setVisibility(View.VISIBLE);
			cam.startShow(Camera.DEFAULT_AV_CHANNEL, true);
			break;
		case 2:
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
		case 3:
			if(monitor3 != null){
				monitor3.detachCamera();
			}
			monitor3 = null;
			monitor3 = (Monitor) findViewById(R.id.monitor3);
			monitor3.setMaxZoom(20.0f);
			monitor3.attachCamera(cam, Camera.DEFAULT_AV_CHANNEL);
			monitor3.setVisibility(View.VISIBLE);
			cam.startShow(Camera.DEFAULT_AV_CHANNEL, true);
			break;
		}
	}
	
	public void back(View v) {
		this.finish();
	}
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder ;
	public void showCameraList(View v){
		// Names are built in app.cameraList order, so the tapped index which picks the matching
		// camera in the click handler.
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
						Toast.makeText(MutiCameraViewActivity.this, R.string.warn_multi_add_repeated, Toast.LENGTH_LONG).show();
					}else{
						
						// Example: with three cameras shown, current is 3, so the next pick fills
						// slot 3 and sets current to 4; any later pick only shows the limit toast.
						if(current < MAX_CAMERA){
							startShowVideo(app.cameraList.get(which),current);
							// Added after the slot is filled and before current rises, so its
							// index in mUIDs equals its slot number, which onResume relies on.
							mUIDs.add(app.cameraList.get(which).mUID);
							current ++;
						}else{
							Toast.makeText(MutiCameraViewActivity.this, R.string.warn_multi_max_reached, Toast.LENGTH_LONG).show();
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
	       
		// After showing, the dialog window is stretched to the full display width and height and
		// centred vertically.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width  = d.getWidth();
		p.gravity = Gravity.CENTER_VERTICAL;
		
		alertDialog.getWindow().setAttributes(p);
	}

	 /**
	  * Stops channel 0 on every camera in app.cameraList, not just the ones shown, then detaches
	  * each filled view. current is not reset here: onResume shows the same cameras again.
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
		if(monitor1 != null){
			monitor1.detachCamera();
			
		}
		if(monitor2 != null){
			monitor2.detachCamera();
		}
		if(monitor3 != null){
			monitor3.detachCamera();
		}
		
		
		
		
		Log.d("mark0312","detach all");
		
	}

	/**
	 * Shows again, each in its own slot, the cameras that onPause stopped; a camera deleted in
	 * the meantime leaves its slot empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume mUIDs is empty, so nothing is started; later, i is the slot the UID
		// was first shown in.
		for(int i=0; i<mUIDs.size();i++){
			MyCamera cam = app.exportCameraOf(mUIDs.get(i));
			if(cam != null){
				startShowVideo(cam, i);
			}
		}
	}
	
}
