/*
 * Holds an event photo's raw name and time bytes, with a selection flag starting false.
 */
package com.norsalin.ipcam.bean;

public class EventPhotoInfo {
	
	public byte[] name;
	public byte[] time;
	public boolean isSelect;
	
	public EventPhotoInfo(byte[] name, byte[] time) {
		this.name = name;
		this.time = time;
	}
	
}
