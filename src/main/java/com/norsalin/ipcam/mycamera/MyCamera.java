/*
 * Extends the camera connection class to keep one device's name, UID, credentials and decoded
 * capabilities, and registers itself as its own listener so that replies arrive in
 * receiveIOCtrlData. That method parses device-info, event, function-bit and stream-list replies
 * into version, supportFunction and mStreamDefs, which callers read back. connect records the UID
 * it was given, disconnect empties the stream list, and deleteCamera removes the listener added by
 * the constructors. A private path can post a throttled status-bar notification through the stored
 * Context.
 */
package com.norsalin.ipcam.mycamera;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.norsalin.ipcam.BabyMonitorApp;
import com.norsalin.ipcam.R;
import com.norsalin.ipcam.utils.SharedPreferencesUtil;
import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MyCamera extends Camera implements IRegisterIOTCListener{

	/**
	 * Received event types 0 to 10 index this array directly, and types 16, 17 and 18 map to
	 * entries 11, 12 and 13.
	 */
	private String eventNames[] = { "All", "Motion Detection", "Video Lost",
			"IO Alarm", "Motion Detection", "video resume", "IO Alarm", "Temperature and humidity detection",
			"Humidity Detection","Luminance Detection","Temperature Detection","System Reboot","SDCard Error","Voice Detect"};
	
	private int mEventCount = 0;
	public String mModel;
	
	/**
	 * Generated once per object, so getUUID differs for every instance, even for the same device.
	 */
	private UUID mUUID = UUID.randomUUID();
	
	public String mName;
	public String mUID;
	public String mAcc;
	public String mPwd;
	public int version;
	public int LastAudioMode;
	
	/**
	 * Filled by the stream-list reply and emptied on disconnect; the synchronized wrapper makes
	 * each single add, get or clear atomic.
	 */
	private List<AVIOCTRLDEFs.SStreamDef> mStreamDefs = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SStreamDef>());
	
	/**
	 * Only the first 32 entries are written, each 0 or 1, one per bit of the function reply.
	 */
	public byte[] supportFunction = new byte[64];

	/**
	 * Set only by the five-argument constructor; notification reads preferences and the
	 * notification service through it.
	 */
	private Context mContext;
	
	/**
	 * Undoes the registration made by either constructor, so this object stops receiving
	 * callbacks.
	 */
	public void deleteCamera(){
		unregisterIOTCListener(this);
	}
	
	public MyCamera(){
		registerIOTCListener(this);
	}
	
	public MyCamera(String Name, String UID, String Acc, String Pwd, Context context) 
	{
		mName = Name;
		mUID= UID;
		mAcc = Acc;
		mPwd = Pwd;
		mContext = context;
		registerIOTCListener(this);
	}
	
	
	/**
	 * The superclass connects with the argument first, and then mUID is overwritten, so getUID
	 * reports the last connected UID rather than the constructor value.
	 */
	public void connect(String UID){
		super.connect(UID);
		mUID = UID;
	}
	
	/**
	 * After this, getSupportedStream returns an empty array until a new stream-list reply arrives.
	 */
	public void disconnect(){
		super.disconnect();
		mStreamDefs.clear();
	}
	
	public String getUUID(){
		return mUUID.toString();
	}

	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}
	
	public String getUID(){
		return mUID;
	}
	
	public String getPassword(){
		return mPwd;
	}
	
	public void setPassword(String password){
		mPwd = password;
	}
	
	public void resetEventCount(){
		mEventCount = 0;
	}
	
	public int getEventCount(){
		return mEventCount;
	}

	/**
	 * Returns a new array holding the current entries, which is empty before any stream reply or
	 * after disconnect.
	 */
	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream(){
		AVIOCTRLDEFs.SStreamDef[] streamDef = new AVIOCTRLDEFs.SStreamDef[mStreamDefs.size()];
		for(int i=0; i< streamDef.length; i++){
			streamDef[i] = mStreamDefs.get(i);
		}
		return streamDef;
	}
	
	/**
	 * Each capability query returns true whatever model value is passed.
	 */
	public boolean getAudioOutSupported(int modelName){
		return true;
	}


	public boolean getWiFiSettingSupported(int modelName){
		return true;
	}
	

	public boolean getEventSettingSupported(int modelName){
		return true;
	}
	

	public boolean getRecordSettingSupported(int modelName){
		return true;
	}

	public boolean getSDCardFormatSupported(int modelName){
		return true;
	}
	
	public boolean getVideoFlipSupported(int modelName){
		return true;
	}

	public boolean getEnvironmentModeSupported(int modelName){
		return true;
	}
	
	public boolean getMultiStreamSupported(int modelName){
		return true;
	}
	
	public boolean getVideoQualitySettingSupport(int modelName){
		return true;
	}

	public boolean getDeviceInfoSupport(int modelName){
		return true;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
		Log.d("mark0119","MyCamera recv:"+Integer.toHexString(avIOCtrlMsgType)+",uid:"+camera.mDevUID+",data:"+((data == null)?"null":"not null"));
		// At least 36 bytes are needed because the four version bytes are read from offsets 32 to
		// 35.
		if(avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP && data != null && data.length >= 36)
		{
			byte[] temp = new byte[4];
			System.arraycopy(data, 32, temp, 0, 4);

			int vt = BabyMonitorApp.bytesToIntBigEndian(temp);
			Log.d("mark0116" , "version: 0x" + Integer.toHexString(vt));

			Byte v3 = temp[3];
			Byte v2 = temp[2];
			Byte v1 = temp[1];
			Byte v0 = temp[0];
			
			Log.d("mark0402", "version: "+Byte.toString(v3)+"."+Byte.toString(v2)+"."+Byte.toString(v1)+"."+Byte.toString(v0) );
			
			// Only the first of those four bytes, masked to 0–255, becomes version; for bytes 07
			// 01 00 00, version is 7.
			version = v0&0x000000FF;
			
			if(data.length >= 72){
				
				// the last dot-separated part of the version string overrides the version byte
				byte[] strings = new byte[16];
				// Bytes 56 to 71 hold the text; trim drops the NUL padding as well as spaces, so
				// "V1.2.15" followed by zeros yields 15.
				System.arraycopy(data, 56, strings, 0, strings.length);
				try {
					String versionText = new String(strings).trim();
					Log.d("mark0403", "haisiversion: " + versionText);
					String[] sp = versionText.split("\\.");
					String haisiV = sp[sp.length-1];
					Log.d("mark0403", "haisiversionNum: " + haisiV);
					// If the last part is not a number, the exception is caught and version keeps
					// the byte value set above.
					version = Integer.valueOf(haisiV);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			Log.d("mark0402", "set version "+String.valueOf(version));
		}
		// This is checked separately from the device info branch, not as an else.
		if(avIOCtrlMsgType == 61635 && data != null && data.length >= 12)
		{
			StringBuilder result = new StringBuilder();
			// Both fields are little-endian ints, channel at offset 0 and event type at offset 8,
			// so 12 bytes is the minimum.
			int channel = Packet.byteArrayToInt_Little(data, 0);
			int eventType = Packet.byteArrayToInt_Little(data, 8);

			// Event types 11 to 15, above 18 or below 0 add no EVENT line, and the text then holds
			// only the UID.
			if (eventType >= 0 && eventType < 11) {
				result.append("EVENT: ").append(eventNames[eventType]).append("\n");
			} else if (eventType == 16) {
				result.append("EVENT: ").append(eventNames[11]).append("\n");
			} else if (eventType == 17) {
				result.append("EVENT: ").append(eventNames[12]).append("\n");
			}else if (eventType == 18) {
				result.append("EVENT: ").append(eventNames[13]).append("\n");
			}
			result.append("UID: ").append(mUID).append("\n");
			// The built text is only logged; this branch posts no notification.
			Log.d("mark0115", "direct push:"+result.toString());
		}else if(avIOCtrlMsgType == 61699 && data != null && data.length >= 4){
			// one flag per bit of the first little-endian int
			int function = Packet.byteArrayToInt_Little(data, 0);
			for(int i=0; i<32;i++){
				int function_tmp = function;
				// Shifting right by i and then left by 31 leaves bit i in the sign position, so a
				// negative result means the bit is set; for function 5, i=0 gives 1, i=1 gives 0
				// and i=2 gives 1.
				function_tmp = (function_tmp>>i)<<31;
				if(function_tmp <0){
					function_tmp = 1;
				}
				supportFunction[i] = (byte)function_tmp;
			}
		}else if(avIOCtrlMsgType == 809 && data != null && data.length >= 4){
			// supported streams: int n, then n x (short channel, short index), little-endian
			mStreamDefs.clear();
			int num = Packet.byteArrayToInt_Little(data, 0);
			// The bound stops at the last whole four-byte entry, so a count larger than the
			// payload reads nothing past the array; with num 3 and 12 bytes, only two entries are
			// read.
			for(int i=0; i<num && 8 + i*4 <= data.length; i++){
				AVIOCTRLDEFs.SStreamDef streamDef = new AVIOCTRLDEFs.SStreamDef();
				// Each field is built little-endian from two bytes, so 01 00 02 00 gives channel 1
				// and index 2.
				streamDef.channel = (data[4 + i*4]&0xFF) | (data[5 + i*4]&0xFF)<<8;
				streamDef.index = (data[6 + i*4]&0xFF) | (data[7 + i*4]&0xFF)<<8;
				mStreamDefs.add(streamDef);
			}
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}
	
	private boolean bIsMotionDetected;
	private boolean bIsIOAlarm;
	
	/**
	 * Shows nothing when the push-display preference is off; otherwise it needs at least 3000 ms
	 * since the last recorded push and a time value that differs from the stored id, and it
	 * records both before posting, so a push 2000 ms after the previous one is dropped.
	 */
	@SuppressWarnings("deprecation")
	private void notification(final String text, int time){
		if(!SharedPreferencesUtil.getIsPushNotifyShow(mContext)){
			return;
		}
		if(3000L <= (System.currentTimeMillis() - Utils.getLastReceivePushMessageTime(mContext))){
			if(time!=Utils.getLastReceivePushMessageId(mContext)){
				Utils.setReceivePushMessageTime(mContext, System.currentTimeMillis());
				Utils.setReceivePushMessageId(mContext, time);
				generateNotification(mContext,text, mUID);
				
				
			}
		}
	}
	
	/**
	 * Every call uses notification id 0, so each new notification replaces the previous one
	 * instead of stacking.
	 */
	private static void generateNotification(Context context, String text, String sms_uid) {
		
		int icon = R.drawable.nty_app;
		long when = System.currentTimeMillis();
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, text, when);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.nty_app);
		contentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
		contentView.setTextViewText(R.id.text, text);
		
		notification.contentView = contentView;
		
		// Auto-cancel removes the notification when tapped, and DEFAULT_ALL applies the system's
		// default sound, vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		
		nm.notify(0, notification);
	}
	
}
