package com.norsalin.ipcam.bean;

/**
 * A camera's folder of local photos or videos: the folder is named after the camera's UID.
 */
public class LocalFileInfo {
	private String deviceUid;
	private String deviceName;

	public LocalFileInfo(String deviceUid, String deviceName) {
		this.deviceUid = deviceUid;
		this.deviceName = deviceName;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
