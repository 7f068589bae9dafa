// Stands in for the camera SDK's session API: sessions and LAN search go to the camera stand-in (see Session).
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.IOException;

public class IOTCAPIs {
	/** Error codes of this replacement: stand-in unreachable, camera unknown or not on the network, no such session. */
	public static final int IOTC_ER_NETWORK = -1, IOTC_ER_DEVICE_OFFLINE = -2, IOTC_ER_INVALID_SID = -3;

	private static volatile long searchUntil;

	public static int IOTC_Get_SessionID() {
		return Session.IDS.getAndIncrement();
	}

	/** Blocks until the session is up; returns sid or a negative error. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		return Session.connect(uid, sid);
	}

	public static void IOTC_Session_Close(int sid) {
		Session s = Session.ALL.get(sid);
		if (s != null) s.close();
	}

	public static int IOTC_Connect_Stop_BySID(int sid) {
		IOTC_Session_Close(sid);
		return 0;
	}

	public static int IOTC_Search_Device_Start(int timeoutMs, int periodMs) {
		searchUntil = System.currentTimeMillis() + timeoutMs;
		return 0;
	}

	/** num[0]: capacity in, count out (-1 when no search runs or the stand-in is unreachable). */
	public static st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] num, int flag) {
		if (System.currentTimeMillis() > searchUntil) {
			num[0] = -1;
			return new st_SearchDeviceInfo[0];
		}
		try {
			DataInputStream in = Session.ask(Session.SEARCH, new byte[0]);
			st_SearchDeviceInfo[] r = new st_SearchDeviceInfo[Math.min(in.readInt(), num[0])];
			for (int i = 0; i < r.length; i++) {
				r[i] = new st_SearchDeviceInfo();
				r[i].UID = in.readUTF().getBytes();
				r[i].IP = in.readUTF().getBytes();
				r[i].port = in.readInt();
				r[i].DeviceName = in.readUTF().getBytes();
			}
			num[0] = r.length;
			return r;
		} catch (IOException e) {
			num[0] = -1;
			return new st_SearchDeviceInfo[0];
		}
	}

	public static int IOTC_Search_Device_Stop() {
		searchUntil = 0;
		return 0;
	}
}
