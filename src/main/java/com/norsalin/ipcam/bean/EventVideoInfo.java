/*
 * Holds an event video's raw name bytes and size, with a selection flag.
 */
package com.norsalin.ipcam.bean;

public class EventVideoInfo {
	
	public byte[] name;
	public int size;
	public boolean isSelect;
	
	public EventVideoInfo(byte[] name, int size) {
		this.name = name;
		this.size = size;
	}
	
}
