/*
 * Holds the app's push-message permission name as a compile-time constant.
 */
package com.norsalin.ipcam;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE="com.norsalin.ipcam.permission.JPUSH_MESSAGE";
	}

}
