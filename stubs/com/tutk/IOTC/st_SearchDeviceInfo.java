// Stands in for the camera SDK's LAN search result entry (filled from the camera stand-in's answer).
package com.tutk.IOTC;

public class st_SearchDeviceInfo {
	public byte[] UID, IP, DeviceName;
	public int port;
}
