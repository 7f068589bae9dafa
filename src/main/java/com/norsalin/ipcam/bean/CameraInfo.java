/*
 * Plain holder of a camera's uid, model, name, relationship and password.
 */
package com.norsalin.ipcam.bean;

public class CameraInfo {
	public String uid;
	public String model;
	public String devName;
	public String relationship;
	public String password;
}
