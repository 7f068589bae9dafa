/*
 * Holds four byte settings for one preset: enable flag, index, time and speed.
 */
package com.norsalin.ipcam.bean;

public class PresetInfo {
	public byte enable;
	public byte index;
	public byte time;
	public byte speed;
	
	public PresetInfo (byte enable,byte index,byte time,byte speed){
		this.enable = enable;
		this.index = index;
		this.time = time;
		this.speed = speed;
	}
}
