package com.norsalin.ipcam;

import android.graphics.Bitmap;

/**
 * 摄像机信息
 */
public class YB_CamRowInfoStruct {
	/** 摄像机名称 */
	public String name;
	/** 摄像机图标 */
	public Bitmap icon;
	/** 摄像机状态 */
	public String status;
	/** 摄像机UUID */
	public String uid;
}
