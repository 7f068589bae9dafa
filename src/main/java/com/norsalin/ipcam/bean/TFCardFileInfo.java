/*
 * Describes one memory-card file by raw byte fields for its name, start time and end time, plus
 * its size and a selection flag; the constructor keeps the passed arrays themselves.
 */
package com.norsalin.ipcam.bean;

public class TFCardFileInfo implements Comparable<TFCardFileInfo>{

	public byte[] fileName = new byte[24];
	public byte[] starttime = new byte[20];
	public byte[] endtime = new byte[32];
	public int fileSize;
	public boolean isSelect;
	
	public TFCardFileInfo(byte[] fileName,byte[] starttime,byte[] endtime,int fileSize) {
		this.fileName = fileName;
		this.starttime = starttime;
		this.endtime = endtime;
		this.fileSize = fileSize;
	}

	@Override
	public int compareTo(TFCardFileInfo another) {
		return 0;
	}

}
