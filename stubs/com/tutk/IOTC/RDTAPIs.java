// Stands in for the camera SDK's reliable data transfer API: a byte stream from the camera over a session.
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RDTAPIs {
	/** Error codes of this replacement. */
	public static final int RDT_ER_INVALID_ID = -1, RDT_ER_TIMEOUT = -2, RDT_ER_CLOSED = -3;

	private static final Map<Integer, Session> CHANNELS = new ConcurrentHashMap<>();
	private static final AtomicInteger IDS = new AtomicInteger(1);

	public static int RDT_Create(int sid, int timeoutMs, int channel) {
		Session s = Session.ALL.get(sid);
		if (s == null) return RDT_ER_INVALID_ID;
		int id = IDS.getAndIncrement();
		CHANNELS.put(id, s);
		return id;
	}

	/** Bytes read into buf (at most max), or a negative error after timeoutMs without data. */
	public static int RDT_Read(int rid, byte[] buf, int max, int timeoutMs) {
		Session s = CHANNELS.get(rid);
		if (s == null) return RDT_ER_INVALID_ID;
		try {
			return s.readRdt(buf, Math.min(max, buf.length), timeoutMs);
		} catch (InterruptedException e) {
			return RDT_ER_TIMEOUT;
		}
	}

	public static int RDT_Destroy(int rid) {
		Session s = CHANNELS.remove(rid);
		if (s == null) return RDT_ER_INVALID_ID;
		s.clearRdt();
		return 0;
	}
}
