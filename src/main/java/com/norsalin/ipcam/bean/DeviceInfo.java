/*
 * Holds one camera entry: database id, identifiers, nickname, viewing credentials, notification
 * setting, channel, model and snapshot. The constructor sets these; the runtime fields start as
 * offline, format tip on, isRegister at -1 and kb at zero.
 */
package com.norsalin.ipcam.bean;

import android.graphics.Bitmap;

public class DeviceInfo {
	
	public long DBID;
	public String UUID;
	public String nickName;
	public String UID;
	public String status;
	public String view_Account;
	public String view_Password;
	public boolean online = false;
	public int eventNotification;
	
	public int channelIndex;
	
	public String model;
	public Bitmap snapshot;
	
	public boolean showTipsForFormatSDCard = true;
	
	public int isRegister = -1;
	
	public long kb = 0;
	
	public DeviceInfo(long db_id, String uuid, String nickname, String uid,
			String view_acc, String view_pwd, int event_notification,
			int camera_channel, Bitmap snapsh,String model) {
		DBID = db_id;
		UUID = uuid;
		nickName = nickname;
		UID = uid;
		view_Account = view_acc;
		view_Password = view_pwd;
		eventNotification = event_notification;
		channelIndex = camera_channel;
		snapshot = snapsh;
		this.model = model;
	}
}
