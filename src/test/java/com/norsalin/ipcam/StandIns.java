package com.norsalin.ipcam;

import com.norsalin.ipcam.mycamera.MyCamera;

import standin.CameraStandIn;
import standin.ServerStandIns;

/**
 * The stand-ins of stubs/, started once for the whole test run (one JVM) on loopback.
 */
public final class StandIns {

	private static CameraStandIn cameras;

	/** The camera stand-in; the SDK replacement finds it through the iotc.standin property. */
	public static synchronized CameraStandIn cameras() {
		if (cameras == null) {
			try {
				cameras = CameraStandIn.start(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			System.setProperty("iotc.standin", "127.0.0.1:" + cameras.getPort());
		}
		return cameras;
	}

	/** The account, push and mail servers (standin.ServerStandIns), started once per JVM. */
	public static void servers() {
		ServerStandIns.start();
	}

	/** Ends the sessions a test's app opened, so that none outlives its test. */
	public static void disconnectAll(BabyMonitorApp app) {
		for (MyCamera camera : app.cameraList) {
			camera.disconnect();
		}
	}
}
