/*
 * Edits one camera cruise route: its name, its on/off flag and nine rows, each with an enable box,
 * a preset position, a time and a speed. onCreate takes the route entry from the shared list in
 * CruiseListActivity, fills the controls and sends control 61914; the 61915 reply comes in through
 * receiveIOCtrlData, is passed to myHandler and puts labels on the preset rows. Tapping a preset
 * or speed label stores a row code in target and opens a single-choice dialog, and setValue writes
 * the pick straight into the entry. save reads the times and checkboxes through updateParams,
 * packs the nine rows into 36 bytes and sends control 61910, and the screen closes only when the
 * 61911 reply arrives.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.bean.CruiseListInfo;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Camera callbacks reach this activity through IRegisterIOTCListener. Only receiveIOCtrlData does
 * any work; the frame, session and channel callbacks are empty.
 */
public class CruiseInfoActivity extends Activity implements IRegisterIOTCListener{
	/**
	 * Holds myCamera, which every control request and listener registration goes through.
	 */
	private BabyMonitorApp app;

	/**
	 * The same object held in CruiseListActivity's list, not a copy of it, so every edit made here
	 * changes that list entry at once, even if the user leaves through back without saving.
	 */
	private CruiseListInfo cruiseListInfo;
	
	private EditText name;
	private CheckBox cb;
	/**
	 * Row n uses preTVn, cbn, timen and speedTVn, and all four map to preset_list.get(n - 1).
	 */
	private TextView preTV1,preTV2,preTV3,preTV4,preTV5,preTV6,preTV7,preTV8,preTV9;
	private CheckBox cb1,cb2,cb3,cb4,cb5,cb6,cb7,cb8,cb9;
	private EditText time1,time2,time3,time4,time5,time6,time7,time8,time9;
	private TextView speedTV1,speedTV2,speedTV3,speedTV4,speedTV5,speedTV6,speedTV7,speedTV8,speedTV9;
	
	/**
	 * Filled with the validity labels when the 61915 reply arrives. Until then a preset dialog
	 * shows the bare preset numbers.
	 */
	private String[] preset_valid = {"1","2","3","4","5","6","7","8","9"};
	/**
	 * Each speed's position in this array equals its value, so the dialog's chosen position can be
	 * stored as the speed unchanged: position 7 is "7".
	 */
	private String[] speed = {"0","1","2","3","4","5","6","7","8","9","10"};
	
	/**
	 * -1 until the first tap, and setValue matches no case for it; after a tap it holds a code
	 * from 0 to 17 for the row and column that opened the dialog.
	 */
	private int target = -1;
	/**
	 * Checked only by showPresetSelectDialog, where a value of -1 skips one dialog and resets the
	 * count to 0.
	 */
	private int times = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cruise_info);
		
		// getInt returns 0 when the key is absent, which would open the first route; the extras
		// bundle itself must be present.
		int index = getIntent().getExtras().getInt("index");
		
		// The list must already hold an entry at this index when this activity starts.
		cruiseListInfo = CruiseListActivity.cruiselistActivity.list.get(index);
		
		app = (BabyMonitorApp)getApplication();
		// The listener must be registered before the request below, or the 61915 reply could not
		// reach receiveIOCtrlData.
		app.myCamera.registerIOTCListener(this);
		// request which preset points are valid
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61914, new byte[4]);
		
		name = (EditText)findViewById(R.id.name);
		cb = (CheckBox)findViewById(R.id.cb);
		
		name.setText(cruiseListInfo.name);
		// Only the value 1 counts as enabled; any other byte leaves the box unchecked.
		cb.setChecked(cruiseListInfo.enable==1?true:false);
		
		cb1 = (CheckBox)findViewById(R.id.cb1);
		cb2 = (CheckBox)findViewById(R.id.cb2);
		cb3 = (CheckBox)findViewById(R.id.cb3);
		cb4 = (CheckBox)findViewById(R.id.cb4);
		cb5 = (CheckBox)findViewById(R.id.cb5);
		cb6 = (CheckBox)findViewById(R.id.cb6);
		cb7 = (CheckBox)findViewById(R.id.cb7);
		cb8 = (CheckBox)findViewById(R.id.cb8);
		cb9 = (CheckBox)findViewById(R.id.cb9);
		
		// Every route entry must have at least nine presets, because rows 1 to 9 read positions 0
		// to 8.
		cb1.setChecked(cruiseListInfo.preset_list.get(0).enable==1?true:false);
		cb2.setChecked(cruiseListInfo.preset_list.get(1).enable==1?true:false);
		cb3.setChecked(cruiseListInfo.preset_list.get(2).enable==1?true:false);
		cb4.setChecked(cruiseListInfo.preset_list.get(3).enable==1?true:false);
		cb5.setChecked(cruiseListInfo.preset_list.get(4).enable==1?true:false);
		cb6.setChecked(cruiseListInfo.preset_list.get(5).enable==1?true:false);
		cb7.setChecked(cruiseListInfo.preset_list.get(6).enable==1?true:false);
		cb8.setChecked(cruiseListInfo.preset_list.get(7).enable==1?true:false);
		cb9.setChecked(cruiseListInfo.preset_list.get(8).enable==1?true:false);
		
		preTV1 = (TextView)findViewById(R.id.preTV1);
		preTV2 = (TextView)findViewById(R.id.preTV2);
		preTV3 = (TextView)findViewById(R.id.preTV3);
		preTV4 = (TextView)findViewById(R.id.preTV4);
		preTV5 = (TextView)findViewById(R.id.preTV5);
		preTV6 = (TextView)findViewById(R.id.preTV6);
		preTV7 = (TextView)findViewById(R.id.preTV7);
		preTV8 = (TextView)findViewById(R.id.preTV8);
		preTV9 = (TextView)findViewById(R.id.preTV9);
		
		// The preset labels get no text here; they stay blank until the 61915 reply labels them.
		preTV1.setOnClickListener(listener);
		preTV2.setOnClickListener(listener);
		preTV3.setOnClickListener(listener);
		preTV4.setOnClickListener(listener);
		preTV5.setOnClickListener(listener);
		preTV6.setOnClickListener(listener);
		preTV7.setOnClickListener(listener);
		preTV8.setOnClickListener(listener);
		preTV9.setOnClickListener(listener);
		
		time1 = (EditText)findViewById(R.id.time1);
		time2 = (EditText)findViewById(R.id.time2);
		time3 = (EditText)findViewById(R.id.time3);
		time4 = (EditText)findViewById(R.id.time4);
		time5 = (EditText)findViewById(R.id.time5);
		time6 = (EditText)findViewById(R.id.time6);
		time7 = (EditText)findViewById(R.id.time7);
		time8 = (EditText)findViewById(R.id.time8);
		time9 = (EditText)findViewById(R.id.time9);
		
		// The byte is shown in decimal through string concatenation, so a stored negative byte
		// appears with a minus sign.
		time1.setText(cruiseListInfo.preset_list.get(0).time+"");
		time2.setText(cruiseListInfo.preset_list.get(1).time+"");
		time3.setText(cruiseListInfo.preset_list.get(2).time+"");
		time4.setText(cruiseListInfo.preset_list.get(3).time+"");
		time5.setText(cruiseListInfo.preset_list.get(4).time+"");
		time6.setText(cruiseListInfo.preset_list.get(5).time+"");
		time7.setText(cruiseListInfo.preset_list.get(6).time+"");
		time8.setText(cruiseListInfo.preset_list.get(7).time+"");
		time9.setText(cruiseListInfo.preset_list.get(8).time+"");
		
		speedTV1 = (TextView)findViewById(R.id.speed1);
		speedTV2 = (TextView)findViewById(R.id.speed2);
		speedTV3 = (TextView)findViewById(R.id.speed3);
		speedTV4 = (TextView)findViewById(R.id.speed4);
		speedTV5 = (TextView)findViewById(R.id.speed5);
		speedTV6 = (TextView)findViewById(R.id.speed6);
		speedTV7 = (TextView)findViewById(R.id.speed7);
		speedTV8 = (TextView)findViewById(R.id.speed8);
		speedTV9 = (TextView)findViewById(R.id.speed9);
		
		speedTV1.setText(cruiseListInfo.preset_list.get(0).speed+"");
		speedTV2.setText(cruiseListInfo.preset_list.get(1).speed+"");
		speedTV3.setText(cruiseListInfo.preset_list.get(2).speed+"");
		speedTV4.setText(cruiseListInfo.preset_list.get(3).speed+"");
		speedTV5.setText(cruiseListInfo.preset_list.get(4).speed+"");
		speedTV6.setText(cruiseListInfo.preset_list.get(5).speed+"");
		speedTV7.setText(cruiseListInfo.preset_list.get(6).speed+"");
		speedTV8.setText(cruiseListInfo.preset_list.get(7).speed+"");
		speedTV9.setText(cruiseListInfo.preset_list.get(8).speed+"");
		
		speedTV1.setOnClickListener(listener);
		speedTV2.setOnClickListener(listener);
		speedTV3.setOnClickListener(listener);
		speedTV4.setOnClickListener(listener);
		speedTV5.setOnClickListener(listener);
		speedTV6.setOnClickListener(listener);
		speedTV7.setOnClickListener(listener);
		speedTV8.setOnClickListener(listener);
		speedTV9.setOnClickListener(listener);
	}
	
	
	/**
	 * 监听器
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The value passed first is the row's current index or speed, so the dialog opens with
			// that entry already selected; a row with speed 3 opens with "3" ticked.
			switch (v.getId()) {
			case R.id.preTV1:
				target = 0;
				// preset_valid is passed by reference, so a dialog opened after the 61915 reply
				// lists the labels written into that same array.
				showPresetSelectDialog(cruiseListInfo.preset_list.get(0).index, preset_valid, preTV1,getString(R.string.position));
				break;
			case R.id.preTV2:
				target = 1;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(1).index, preset_valid, preTV2,getString(R.string.position));
				break;
			case R.id.preTV3:
				target = 2;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(2).index, preset_valid, preTV3,getString(R.string.position));
				break;
			case R.id.preTV4:
				target = 3;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(3).index, preset_valid, preTV4,getString(R.string.position));
				break;
			case R.id.preTV5:
				target = 4;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(4).index, preset_valid, preTV5,getString(R.string.position));
				break;
			case R.id.preTV6:
				target = 5;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(5).index, preset_valid, preTV6,getString(R.string.position));				
				break;
			case R.id.preTV7:
				target = 6;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(6).index, preset_valid, preTV7,getString(R.string.position));
				break;
			case R.id.preTV8:
				target = 7;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(7).index, preset_valid, preTV8,getString(R.string.position));
				break;
			case R.id.preTV9:
				target = 8;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(8).index, preset_valid, preTV9,getString(R.string.position));
				break;
			// Speed rows use target 9 to 17, which keeps them apart from the preset rows that use
			// 0 to 8.
			case R.id.speed1:
				target = 9;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(0).speed, speed, speedTV1,getString(R.string.speed));
				break;
			case R.id.speed2:
				target = 10;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(1).speed, speed, speedTV2,getString(R.string.speed));
				break;
			case R.id.speed3:
				target = 11;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(2).speed, speed, speedTV3,getString(R.string.speed));
				break;
			case R.id.speed4:
				target = 12;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(3).speed, speed, speedTV4,getString(R.string.speed));
				break;
			case R.id.speed5:
				target = 13;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(4).speed, speed, speedTV5,getString(R.string.speed));
				break;
			case R.id.speed6:
				target = 14;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(5).speed, speed, speedTV6,getString(R.string.speed));				
				break;
			case R.id.speed7:
				target = 15;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(6).speed, speed, speedTV7,getString(R.string.speed));
				break;
			case R.id.speed8:
				target = 16;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(7).speed, speed, speedTV8,getString(R.string.speed));
				break;
			case R.id.speed9:
				target = 17;
				showPresetSelectDialog(cruiseListInfo.preset_list.get(8).speed, speed, speedTV9,getString(R.string.speed));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 为预置点、巡航速度设置选中值
	 * @param res
	 */
	public void setValue(int res){
		// target says which control opened the dialog: 0 to 8 set the preset index of row target +
		// 1, and 9 to 17 set the speed of row target - 8. It is written by the click listener just
		// before the dialog is shown, so the last tapped control receives the choice.
		switch (target) {
		// The preset cases store the dialog position directly, so the stored index is zero-based:
		// picking the first item, labelled "1", stores 0.
		case 0:
			cruiseListInfo.preset_list.get(0).index = (byte)res;
			break;
		case 1:
			cruiseListInfo.preset_list.get(1).index = (byte)res;
			break;
		case 2:
			cruiseListInfo.preset_list.get(2).index = (byte)res;
			break;
		case 3:
			cruiseListInfo.preset_list.get(3).index = (byte)res;
			break;
		case 4:
			cruiseListInfo.preset_list.get(4).index = (byte)res;
			break;
		case 5:
			cruiseListInfo.preset_list.get(5).index = (byte)res;
			break;
		case 6:
			cruiseListInfo.preset_list.get(6).index = (byte)res;
			break;
		case 7:
			cruiseListInfo.preset_list.get(7).index = (byte)res;
			break;
		case 8:
			cruiseListInfo.preset_list.get(8).index = (byte)res;
			break;
		// Example: tapping speed3 sets target to 11, and picking "5" leads here through case 11,
		// which sets preset_list.get(2).speed to 5.
		case 9:
			cruiseListInfo.preset_list.get(0).speed = (byte)res;
			break;
		case 10:
			cruiseListInfo.preset_list.get(1).speed = (byte)res;
			break;
		case 11:
			cruiseListInfo.preset_list.get(2).speed = (byte)res;
			break;
		case 12:
			cruiseListInfo.preset_list.get(3).speed = (byte)res;
			break;
		case 13:
			cruiseListInfo.preset_list.get(4).speed = (byte)res;
			break;
		case 14:
			cruiseListInfo.preset_list.get(5).speed = (byte)res;
			break;
		case 15:
			cruiseListInfo.preset_list.get(6).speed = (byte)res;
			break;
		case 16:
			cruiseListInfo.preset_list.get(7).speed = (byte)res;
			break;
		case 17:
			cruiseListInfo.preset_list.get(8).speed = (byte)res;
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Listening stops while the activity is paused and starts again in onResume.
		app.myCamera.unregisterIOTCListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		app.myCamera.registerIOTCListener(this);
	}
	
	
	public void updateParams(){
		// Each time must fit a byte: an empty or non-numeric field, or one above 127, makes
		// parseByte throw NumberFormatException, which save reports.
		cruiseListInfo.preset_list.get(0).time = Byte.parseByte(time1.getText().toString().trim());
		cruiseListInfo.preset_list.get(1).time = Byte.parseByte(time2.getText().toString().trim());
		cruiseListInfo.preset_list.get(2).time = Byte.parseByte(time3.getText().toString().trim());
		cruiseListInfo.preset_list.get(3).time = Byte.parseByte(time4.getText().toString().trim());
		cruiseListInfo.preset_list.get(4).time = Byte.parseByte(time5.getText().toString().trim());
		cruiseListInfo.preset_list.get(5).time = Byte.parseByte(time6.getText().toString().trim());
		cruiseListInfo.preset_list.get(6).time = Byte.parseByte(time7.getText().toString().trim());
		cruiseListInfo.preset_list.get(7).time = Byte.parseByte(time8.getText().toString().trim());
		cruiseListInfo.preset_list.get(8).time = Byte.parseByte(time9.getText().toString().trim());
		
		// The checkboxes are copied only after all nine times have parsed.
		cruiseListInfo.preset_list.get(0).enable = (byte)(cb1.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(1).enable = (byte)(cb2.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(2).enable = (byte)(cb3.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(3).enable = (byte)(cb4.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(4).enable = (byte)(cb5.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(5).enable = (byte)(cb6.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(6).enable = (byte)(cb7.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(7).enable = (byte)(cb8.isChecked()==true?1:0);
		cruiseListInfo.preset_list.get(8).enable = (byte)(cb9.isChecked()==true?1:0);
	}
	
	/**
	 * 返回按钮的监听
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	
	/**
	 * 保存按钮的监听
	 * @param view
	 */
	public void save(View view){
		// A bad time stops the save before any request is sent, and the screen stays open so the
		// user can correct it.
		try {
			updateParams();
		} catch (NumberFormatException e) {
			Toast.makeText(CruiseInfoActivity.this, "Time must be 0 to 127", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// This flag covers the whole route. It is stored in the entry and also sent as its own
		// field, apart from the per-row flags.
		byte enable = (byte)(cb.isChecked()==true?1:0);
		// The route's own index is not changed on this screen; it tells the camera which route to
		// overwrite.
		byte index = cruiseListInfo.index;
		cruiseListInfo.enable = enable;
		cruiseListInfo.name = name.getText().toString();
		// getBytes uses the platform default charset, so the byte length can be larger than the
		// character count for non-ASCII names.
		byte[] nameBytes = name.getText().toString().getBytes();
		// Four bytes per row in the fixed order enable, index, time, speed, and nine rows, for 36
		// bytes; row 2's enable byte is at position 4.
		byte[] presets = {
		cruiseListInfo.preset_list.get(0).enable,cruiseListInfo.preset_list.get(0).index,cruiseListInfo.preset_list.get(0).time,cruiseListInfo.preset_list.get(0).speed,
		cruiseListInfo.preset_list.get(1).enable,cruiseListInfo.preset_list.get(1).index,cruiseListInfo.preset_list.get(1).time,cruiseListInfo.preset_list.get(1).speed,
		cruiseListInfo.preset_list.get(2).enable,cruiseListInfo.preset_list.get(2).index,cruiseListInfo.preset_list.get(2).time,cruiseListInfo.preset_list.get(2).speed,
		cruiseListInfo.preset_list.get(3).enable,cruiseListInfo.preset_list.get(3).index,cruiseListInfo.preset_list.get(3).time,cruiseListInfo.preset_list.get(3).speed,
		cruiseListInfo.preset_list.get(4).enable,cruiseListInfo.preset_list.get(4).index,cruiseListInfo.preset_list.get(4).time,cruiseListInfo.preset_list.get(4).speed,
		cruiseListInfo.preset_list.get(5).enable,cruiseListInfo.preset_list.get(5).index,cruiseListInfo.preset_list.get(5).time,cruiseListInfo.preset_list.get(5).speed,
		cruiseListInfo.preset_list.get(6).enable,cruiseListInfo.preset_list.get(6).index,cruiseListInfo.preset_list.get(6).time,cruiseListInfo.preset_list.get(6).speed,
		cruiseListInfo.preset_list.get(7).enable,cruiseListInfo.preset_list.get(7).index,cruiseListInfo.preset_list.get(7).time,cruiseListInfo.preset_list.get(7).speed,
		cruiseListInfo.preset_list.get(8).enable,cruiseListInfo.preset_list.get(8).index,cruiseListInfo.preset_list.get(8).time,cruiseListInfo.preset_list.get(8).speed
		};
		// The screen does not close here. The 61911 reply handled in myHandler shows the toast and
		// finishes the activity.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61910, AVIOCTRLDEFs.SMsgAVIoctrCruiseInfoSetReq.parseContent(enable, index, nameBytes, presets));
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from any other camera sharing the listener are ignored by comparing UUIDs
		// case-insensitively; the cast assumes the camera passed in is a MyCamera.
		if(app.myCamera.getUUID().equalsIgnoreCase(((MyCamera)camera).getUUID())){
			// The reply's type becomes msg.what and its payload goes in the bundle, so myHandler
			// can switch on the type and update views on the thread it was created on.
			Message msg = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, the main thread, where view updates must run.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			//解析数据
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			// The payload must have at least nine bytes, one per preset, or the loop reads past
			// its end.
			case 61915:
				// preset validity response
				for (int i = 0; i < 9; i++) {
					// Example: data[2] equal to 1 gives "3Valid", and any other value gives
					// "3InValid"; the label number is the position plus one.
					preset_valid[i] = data[i]==1?(i+1)+"Valid":(i+1)+"InValid";
				}
				// The stored index is used as a position in preset_valid, so it must be from 0 to
				// 8; a row with index 2 shows the third label.
				preTV1.setText(preset_valid[cruiseListInfo.preset_list.get(0).index]);
				preTV2.setText(preset_valid[cruiseListInfo.preset_list.get(1).index]);
				preTV3.setText(preset_valid[cruiseListInfo.preset_list.get(2).index]);
				preTV4.setText(preset_valid[cruiseListInfo.preset_list.get(3).index]);
				preTV5.setText(preset_valid[cruiseListInfo.preset_list.get(4).index]);
				preTV6.setText(preset_valid[cruiseListInfo.preset_list.get(5).index]);
				preTV7.setText(preset_valid[cruiseListInfo.preset_list.get(6).index]);
				preTV8.setText(preset_valid[cruiseListInfo.preset_list.get(7).index]);
				preTV9.setText(preset_valid[cruiseListInfo.preset_list.get(8).index]);
				break;
			case 61911:
				// cruise info set response
				Toast.makeText(CruiseInfoActivity.this, "Set Successfully", Toast.LENGTH_SHORT).show();
				// Closing only on this reply keeps the screen open when the camera never confirms
				// the save.
				finish();
				break;
			}
		}
	};
	
	/**
	 * 预置点、巡航速度设置对话框
	 * @param checkedItem
	 * @param items
	 * @param view
	 * @param title
	 */
	private void showPresetSelectDialog(int checkedItem,final String[] items,final TextView view,String title){
		// A value of -1 swallows a single call and shows no dialog; from 0 upward, every call
		// shows one.
		if(times==-1){
			times++;
		}else{
			// Cancel dismisses the dialog without calling setValue, so neither the entry nor the
			// label changes.
			new AlertDialog.Builder(CruiseInfoActivity.this).setTitle(title)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(items, checkedItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							// setValue relies on target still holding the code set by the tap that
							// opened this dialog.
							setValue(which);
							// The label is set to the chosen item's text, so it matches the value
							// setValue just stored.
							CruiseInfoActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setText(items[which]);
								}
							});
							// Dismissing on the first pick makes this a one-tap choice, with no
							// confirm step.
							dialog.dismiss();
						}

					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

}
