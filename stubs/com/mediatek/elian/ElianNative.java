// Stands in for the Wi-Fi smart configuration library: hands SSID and password to the camera
// stand-in, whose camera that is not yet on Wi-Fi then joins.
package com.mediatek.elian;

import com.tutk.IOTC.Session;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ElianNative {
	public static boolean LoadLib() {
		return true;
	}

	public static int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	/** Sends once, on a thread of its own; returns at once. */
	public static int StartSmartConnection(String ssid, String password, String custom, byte auth) {
		Thread t = new Thread(() -> {
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(b);
				d.writeUTF(ssid);
				d.writeUTF(password);
				Session.ask(Session.WIFI, b.toByteArray());
			} catch (IOException e) {
				// no camera heard it
			}
		}, "Smart connection");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	public static int StopSmartConnection() {
		return 0;
	}
}
