/*
 * Lists the PTZ cruise routes of the current camera and lets the user start one, open one or add
 * one locally. onCreate registers as an IOTC listener and sends request 61908. The camera's 61909
 * reply comes through receiveIOCtrlData, is passed to myHandler on the main thread and is parsed
 * there into ten entries. From these come list, the dialog names in list_valid and the adapter
 * contents. The menu dialog sends 61912 with the chosen cruise's index.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norsalin.ipcam.adpater.CruiseListAdapter;
import com.norsalin.ipcam.bean.CruiseListInfo;
import com.norsalin.ipcam.bean.PresetInfo;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class CruiseListActivity extends Activity implements IRegisterIOTCListener{
	private BabyMonitorApp app;
	private ListView listview;
	/**
	 * After a reply this holds ten entries in reply order, so a row position is also an index into
	 * it.
	 */
	public List<CruiseListInfo> list  = new ArrayList<CruiseListInfo>();
	private CruiseListAdapter adapter;
	/**
	 * The first int of the reply. It is passed to the adapter with the list.
	 */
	private int current;
	/**
	 * The dialog items: "Stop" first, then the name of each non-empty cruise.
	 */
	public String list_valid [] = {"Stop"}; 
	private int current_run = -1;
	/**
	 * Set to the newest instance in onCreate and reachable from anywhere through this static
	 * field.
	 */
	public static  CruiseListActivity cruiselistActivity;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cruise_list);
		cruiselistActivity = this;
		
		app = (BabyMonitorApp) getApplication();
		
		
		// Registered before the request is sent, so the reply can be received.
		app.myCamera.registerIOTCListener(this);
		// request the cruise list from the camera
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				61908, new byte[4]);
		listview = (ListView) findViewById(R.id.list);
		adapter = new CruiseListAdapter(this);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CruiseListActivity.this ,CruiseInfoActivity.class);
				// The row position is passed on as the list index.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}
	 
	
	@Override
	protected void onPause() {
		super.onPause();
		app.myCamera.unregisterIOTCListener(this);
	}

	public void back(View view) {
		finish();
	}

	public void menu(View view) {
		// list_valid holds only "Stop" until the first cruise list reply has been handled.
		// current_run of -1 means no item is preselected.
		new AlertDialog.Builder(this)
				.setTitle(R.string.video_tips23)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(
						list_valid, current_run,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Stays -1 when the chosen name matches no entry, as with "Stop".
								// With duplicate names the last match wins. For example, -1 is
								// sent as the four bytes FF FF FF FF in little-endian order.
								int index = -1;
								for(int i=0; i<list.size(); i++){
									if(list_valid[which].equals(list.get(i).name)){
										index = list.get(i).index;
									}
								}
								// start the chosen cruise
								app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
										61912, Packet.intToByteArray_Little(index));
								dialog.dismiss();
							}

						}).setNegativeButton(R.string.cancel, null).show();
	}

	public void addCruise(View view) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.add_cruise_dialog,
				null);
		final EditText nameInput = (EditText) dialogView
				.findViewById(R.id.input_account);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(
					R.string.cruise_list).setView(dialogView);
		builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						// Nine zeroed presets, the same count of presets that each cruise has in
						// the reply.
						List<PresetInfo> pre_list = new  ArrayList<PresetInfo>(9);
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));
						pre_list.add(new PresetInfo((byte)0,(byte)0,(byte)0,(byte)0));	
						// The index is the list size before the add. For example, with ten parsed
						// entries the new cruise gets index 10. Only the local list and the
						// adapter change.
						list.add(new CruiseListInfo((byte)0, (byte)list.size(),nameInput.getText().toString(), pre_list));
						adapter.updateList(list, current);
					}
				});

		builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
		builder.show();
		}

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
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Handles replies only from the camera held in app.myCamera, comparing UUIDs without
		// regard to case.
		if (app.myCamera.getUUID().equalsIgnoreCase(
				((MyCamera) camera).getUUID())) {
			// Parsing and adapter updates must happen on the main thread, so the payload goes
			// there in a message whose what is the IOCtrl type.
			android.os.Message msg = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	}

	
	
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			// cruise list response
			case 61909:
				// A full reply is at least 724 bytes: 4 plus 10 entries of 72. A shorter one is
				// ignored, and the list stays as it was.
				if (data == null || data.length < 4 + 10 * 72) {
					break;
				}
				int valid_num = 0;
				list.clear();
				current = Packet.byteArrayToInt_Little(data, 0);	
				for(int i=0; i<10; i++){//i紀錄是第幾個cruiselist
					// Entry i starts at 4+i*72 with enable, then index, then two unused bytes, a
					// 32-byte name at +4 and nine 4-byte presets at +36. For example, entry 1
					// starts at 76, its name is at 80 and its presets start at 112.
					byte enable = data[4+i*72];
					byte index = data[5+i*72];
					byte[] name = new byte[32];
					System.arraycopy(data, 8+i*72, name, 0, 32);
					String name_cruise = new String(name, 0, Utils.textLength(name));
					List<PresetInfo> presetList =  new  ArrayList<PresetInfo>(9);
					for(int x=0; x<9; x++){//x紀錄cruise里第幾個preset(0~8)
						byte enable_preset   =   data[4+36+i*72+x*4];
						byte index_preset    =   data[4+36+1+i*72+x*4];
						byte time            =   data[4+36+1+1+i*72+x*4];
						byte speed           =   data[4+36+1+1+1+i*72+x*4];
						PresetInfo pi = new  PresetInfo(enable_preset,index_preset,time,speed);
						presetList.add(pi);
					}
					// An entry with an empty name is kept as "InValid" and is not counted as
					// valid.
					if(name_cruise.equals("")){
						list.add(new CruiseListInfo(enable, index,"InValid", presetList));	
					}else{
						list.add(new CruiseListInfo(enable, index,name_cruise, presetList));	
						valid_num ++;
					}
				}
				// For example, three named entries give a four-item array: "Stop" followed by the
				// three names in list order.
				list_valid = new String[valid_num+1];
				list_valid[0] = "Stop";
				for(int i=0,y=0; i<list.size(); i++){
					if(!list.get(i).name.equals("InValid")){
						list_valid[y+1] = list.get(i).name;
						y++;	
					}
				}
				// Refreshes the rows with the new entries and the current value.
				adapter.updateList(list,current);
				break;

			}
		}
	};




}
