// Stands in for the camera SDK's IOCtrl definitions: message type numbers and request builders.
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;

/**
 * Request layouts (little-endian, packed, no padding unless stated): "int" = 4 bytes, "byte" = 1,
 * "text[n]" = n bytes zero-padded (cut at n), "bytes" = the caller's array as it is. Replies are
 * built by the camera stand-in in the layouts the app's receiveIOCtrlData code reads.
 */
public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 800;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 802;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 803;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 817;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ = 880;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_MODE_RESP = 881;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ = 882;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP = 883;

	/** Packs Integer (4 bytes LE), Byte (1 byte) and byte[] (as it is) in order. */
	static byte[] pack(Object... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object f : fields) {
			if (f instanceof Integer) out.writeBytes(Packet.intToByteArray_Little((Integer) f));
			else if (f instanceof Byte) out.write((Byte) f);
			else out.writeBytes((byte[]) f);
		}
		return out.toByteArray();
	}

	/** A text[n] field. */
	static byte[] text(byte[] b, int n) {
		byte[] r = new byte[n];
		if (b != null) System.arraycopy(b, 0, r, 0, Math.min(n, b.length));
		return r;
	}

	static byte[] empty() { return new byte[4]; }

	// --- requests without arguments: 4 zero bytes ---
	public static class SMsgAVIoctrlDeviceInfoReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlGetSupportStreamReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlGetAudioOutFormatReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlListWifiApReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlMotionGetReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlSMTPGetReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlGetTimeMarkReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlNigthVisionGetReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrlStopSendMusic { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrStopMusic { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetOverWriteReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetPackageNameReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetSoundReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetTimeReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetVersionReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetTempHumi24HReq { public static byte[] parseContent() { return empty(); } }
	public static class SMsgAVIoctrGetTemperatureAndHumidityDataResp { public static byte[] parseContent() { return empty(); } }

	// --- one int: int value (channel, storage, mode or flag) ---
	/** int channel, int reserved */
	public static class SMsgAVIoctrlGetStreamCtrlReq { public static byte[] parseContent(int ch) { return pack(ch, 0); } }
	/** int channel, int reserved */
	public static class SMsgAVIoctrlGetVideoModeReq { public static byte[] parseContent(int ch) { return pack(ch, 0); } }
	/** int channel, int reserved */
	public static class SMsgAVIoctrlGetEnvironmentReq { public static byte[] parseContent(int ch) { return pack(ch, 0); } }
	/** int storage, int reserved */
	public static class SMsgAVIoctrlFormatExtStorageReq { public static byte[] parseContent(int storage) { return pack(storage, 0); } }
	/** int value */
	public static class SMsgAVIoctrlSetOneKeyRebootReq { public static byte[] parseContent(int v) { return pack(v); } }
	/** int value */
	public static class SMsgAVIoctrlSetOneKeyFactorySettingReq { public static byte[] parseContent(int v) { return pack(v); } }
	/** int enable */
	public static class SMsgAVIoctrlSetRecordAudioEnableReq { public static byte[] parseContent(int v) { return pack(v); } }
	/** int value */
	public static class SMsgAVIoctrlSetTimeMarkReq { public static byte[] parseContent(int v) { return pack(v); } }
	/** int sensitivity */
	public static class SMsgAVIoctrSetNightVisionSensitivityReq { public static byte[] parseContent(int v) { return pack(v); } }
	/** int type */
	public static class SMsAVIoctrlGetAlarmScheduleReq { public static byte[] parseContent(int type) { return pack(type); } }

	// --- several ints ---
	/** int type, int value */
	public static class SMsgAVIoctrSetImgParams { public static byte[] parseContent(int type, int v) { return pack(type, v); } }
	/** int channel, int sensitivity */
	public static class SMsgAVIoctrlSetMotionDetectReq { public static byte[] parseContent(int ch, int s) { return pack(ch, s); } }
	/** int channel, int recordType */
	public static class SMsgAVIoctrlSetRecordReq { public static byte[] parseContent(int ch, int t) { return pack(ch, t); } }
	/** int enable, int sensitivity */
	public static class SMsgAVIoctrlSetAudiDetectReq { public static byte[] parseContent(int e, int s) { return pack(e, s); } }
	/** int mode, int enable, int startSeconds, int endSeconds */
	public static class SMsgAVIoctrlNightVisionSetReq {
		public static byte[] parseContent(int mode, int enable, int start, int end) { return pack(mode, enable, start, end); }
	}
	/** int minTemperature, int maxTemperature, int minHumidity, int maxHumidity */
	public static class SMsgAVIoctrlTemperatureValueSetReq {
		public static byte[] parseContent(int t0, int t1, int h0, int h1) { return pack(t0, t1, h0, h1); }
	}
	/** int enable, int alarmOut, int interval, int mail, int record, int snapshot */
	public static class SMsgAVIoctrlTemperatureAlarmReq {
		public static byte[] parseContent(int e, int out, int interval, int mail, int rec, int snap) {
			return pack(e, out, interval, mail, rec, snap);
		}
	}
	/** int enable, int sensitivity, int alarmOut, int interval, int mail, int record, int snapshot */
	public static class SMsgAVIoctrlAudioDetectReq {
		public static byte[] parseContent(int e, int sen, int out, int interval, int mail, int rec, int snap) {
			return pack(e, sen, out, interval, mail, rec, snap);
		}
	}
	/** int channel, int sensitivity, int mail, int push, int alarmOut, int ftp, int sdRecord, int interval, int dropbox */
	public static class SMsgAVIoctrlMotionDetectReq {
		public static byte[] parseContent(int ch, int md, int mail, int push, int out, int ftp, int rec, int interval, int dropbox) {
			return pack(ch, md, mail, push, out, ftp, rec, interval, dropbox);
		}
	}
	/** int cloudEnable, int count n, n x int sensitivity */
	public static class SMsAVIoctrlSetMotionExtraParReq {
		public static byte[] parseContent(int cloud, int[] sens) {
			byte[] r = pack(cloud, sens.length);
			for (int s : sens) r = pack(r, s);
			return r;
		}
	}

	// --- bytes ---
	/** int channel, byte quality, byte abr, 2 bytes reserved (the 803 reply has the same start) */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int ch, byte q, byte abr) { return pack(ch, q, abr, new byte[2]); }
	}
	/** int channel, byte mode, 3 bytes reserved */
	public static class SMsgAVIoctrlSetVideoModeReq { public static byte[] parseContent(int ch, byte m) { return pack(ch, m, new byte[3]); } }
	/** int channel, byte mode, 3 bytes reserved */
	public static class SMsgAVIoctrlSetEnvironmentReq { public static byte[] parseContent(int ch, byte m) { return pack(ch, m, new byte[3]); } }
	/** byte control, byte speed, byte point, byte limit, byte aux, byte channel, 2 bytes reserved */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte c, byte speed, byte point, byte limit, byte aux, byte ch) {
			return pack(c, speed, point, limit, aux, ch, new byte[2]);
		}
	}
	/** byte motion, byte sensitivity, byte mail, byte ftp, byte alarmOut, byte schedule, byte time, byte sdRecord */
	public static class SMsgAVIoctrlMotionSetReq {
		public static byte[] parseContent(byte m, byte s, byte mail, byte ftp, byte out, byte sched, byte time, byte rec) {
			return new byte[] { m, s, mail, ftp, out, sched, time, rec };
		}
	}

	// --- texts and whole payloads ---
	/** text[32] oldPassword, text[32] newPassword (as ChangeCameraPasswordActivity builds it) */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			return pack(text(oldPwd.getBytes(), 32), text(newPwd.getBytes(), 32));
		}
	}
	/** text[32] ssid, text[32] password, byte mode, byte enctype, byte auth, byte defKey, byte, byte, 2 bytes reserved */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] pwd, byte mode, byte enc, byte auth, byte key, byte r0, byte r1) {
			return pack(text(ssid, 32), text(pwd, 32), mode, enc, auth, key, r0, r1, new byte[2]);
		}
	}
	/** text[128] address */
	public static class SMsgAVIoctrSendPushServerAddressReq { public static byte[] parseContent(byte[] a) { return text(a, 128); } }
	/** text[128] file name */
	public static class SMsgAVIoctrlDeleteSDFilesReq { public static byte[] parseContent(byte[] name) { return text(name, 128); } }
	/** text[128] file name */
	public static class SMsgAVIoctrDeletePicReq { public static byte[] parseContent(byte[] name) { return text(name, 128); } }
	/** text[128] file name, text[128] directory */
	public static class SMsgAVIoctrlDownloadSDVideoFileReq {
		public static byte[] parseContent(byte[] name, byte[] dir) { return pack(text(name, 128), text(dir, 128)); }
	}
	/** text[128] file name, text[128] directory */
	public static class SMsgAVIoctrlGetSDCardImageInfoReq {
		public static byte[] parseContent(byte[] name, byte[] dir) { return pack(text(name, 128), text(dir, 128)); }
	}
	/** text[128] directory, int page index */
	public static class SMsgAVIoctrlListOfDirReq { public static byte[] parseContent(byte[] dir, int index) { return pack(text(dir, 128), index); } }
	/** bytes (the app's own payload) */
	public static class SMsgAVIoctrSetOverWriteReq { public static byte[] parseContent(byte[] d) { return d.clone(); } }
	/** bytes (the app's own payload) */
	public static class SMsgAVIoctrSetSoundReq { public static byte[] parseContent(byte[] d) { return d.clone(); } }
	/** bytes: the phone's local time, 8 bytes (year LE short, month, day, weekday, hour, minute, second) */
	public static class SMsgAVIoctrlDeviceMusiclistReq { public static byte[] parseContent(byte[] time) { return time.clone(); } }
	/** int command, text[256] url, int mode */
	public static class SMsgAVIoctrSetOTAReq {
		public static byte[] parseContent(int cmd, byte[] url, int mode) { return pack(cmd, text(url, 256), mode); }
	}
	/** int enable, text[64] server, int port, text[64] user, text[64] password (the 61514 reply layout), text[64] dir, int mode */
	public static class SMsgAVIoctrlFtpSetReq {
		public static byte[] parseContent(int en, byte[] server, int port, byte[] user, byte[] pwd, byte[] dir, int mode) {
			return pack(en, text(server, 64), port, text(user, 64), text(pwd, 64), text(dir, 64), mode);
		}
	}
	/**
	 * int channel, int enable, text[64] sender, text[64] senderMail, text[64] to1, text[64] to2,
	 * text[64] to3, text[64] server, int port, int auth, text[64] user, text[64] password, int ssl
	 */
	public static class SMsgAVIoctrlSMTPSetReq {
		public static byte[] parseContent(int ch, int en, byte[] sender, byte[] mail, byte[] to1, byte[] to2, byte[] to3,
				byte[] server, int port, int auth, byte[] user, byte[] pwd, int ssl) {
			return pack(ch, en, text(sender, 64), text(mail, 64), text(to1, 64), text(to2, 64), text(to3, 64),
					text(server, 64), port, auth, text(user, 64), text(pwd, 64), ssl);
		}
	}
	/** byte enable, byte index, text[32] name, bytes[36] presets (9 x enable, index, time, speed) */
	public static class SMsgAVIoctrCruiseInfoSetReq {
		public static byte[] parseContent(byte en, byte index, byte[] name, byte[] list) {
			return pack(en, index, text(name, 32), text(list, 36));
		}
	}
	/** byte type, bytes[7] day flags (Sunday first), text[6] start "HH:MM", text[6] end */
	public static class SMsgAVIoctrlGetRecordScheduleResp {
		public static byte[] parseContent(byte type, byte[] day, byte[] start, byte[] end) {
			return pack(type, text(day, 7), text(start, 6), text(end, 6));
		}
	}
	/** byte type, bytes[7] day flags (Sunday first), text[6] start "HH:MM", text[6] end, int enable */
	public static class SMsAVIoctrlSetAlarmScheduleReq {
		public static byte[] parseContent(byte type, byte[] day, byte[] start, byte[] end, int enable) {
			return pack(type, text(day, 7), text(start, 6), text(end, 6), enable);
		}
	}

	/** One stream of the camera: short channel, short index (LE), as in the 809 reply. */
	public static class SStreamDef {
		public int channel, index;
	}

	/** One Wi-Fi network of the 833 reply: text[32] ssid, byte mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode, enctype, signal, status;
		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}
		public static int getTotalSize() { return 36; }
	}
}
