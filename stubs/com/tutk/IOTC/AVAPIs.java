// Stands in for the camera SDK's AV channel API: login and IOCtrl over a session (see Session).
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/** One AV channel per session: the channel id is the session id. */
public class AVAPIs {
	/** Error codes of this replacement; -20009 (wrong password) is the one the app checks. */
	public static final int AV_ER_INVALID_SID = -20010, AV_ER_WRONG_PASSWORD = -20009, AV_ER_TIMEOUT = -20011;

	public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType,
			int channel, int[] resend) {
		Session s = Session.ALL.get(sid);
		if (s == null) return AV_ER_INVALID_SID;
		s.logins.clear();
		if (s.send(Session.LOGIN, (account + "\0" + password).getBytes()) < 0) return AV_ER_INVALID_SID;
		byte[] r;
		try {
			r = s.logins.poll(timeoutSec, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			r = null;
		}
		if (r == null) return s.isClosed() ? AV_ER_INVALID_SID : AV_ER_TIMEOUT;
		if (ByteBuffer.wrap(r).getInt() != 0) return AV_ER_WRONG_PASSWORD;
		if (servType != null) servType[0] = 0;
		if (resend != null) resend[0] = 0;
		return sid;
	}

	public static void avClientStop(int cid) {
		Session s = Session.ALL.get(cid);
		if (s != null) s.send(Session.STOP, new byte[0]);
	}

	public static int avSendIOCtrl(int cid, int type, byte[] data, int len) {
		Session s = Session.ALL.get(cid);
		return s == null ? AV_ER_INVALID_SID : s.send(Session.IOCTRL, Session.ioctrl(type, data, len));
	}

	/** Returns the reply's length (type in type[0]), or a negative error. */
	public static int avRecvIOCtrl(int cid, int[] type, byte[] buf, int max, int timeoutMs) {
		Session s = Session.ALL.get(cid);
		if (s == null) return AV_ER_INVALID_SID;
		byte[] p;
		try {
			p = s.ioctrls.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			p = null;
		}
		if (p == null) return AV_ER_TIMEOUT;
		type[0] = ByteBuffer.wrap(p).getInt();
		int n = Math.min(max, p.length - 4);
		System.arraycopy(p, 4, buf, 0, n);
		return n;
	}
}
