/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.norsalin.ipcam.bean;

public class Firmware {

	public Firmware(){
		
	}
}
