// Part of the camera stand-in: the settings screens' messages (video mode, environment, Wi-Fi,
// time and time mark, wide angle, night vision, sound levels, PTZ speed, temperature history,
// alarm and threshold settings).
package standin;

import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsMessages implements MessageGroup {
	/** Milliseconds a camera is away while it joins another Wi-Fi network. */
	static final long JOIN_MS = 1500;

	/** One access point the camera sees: ssid, enctype (1 none, 2 WEP, 4 WPA AES, 6 WPA2 AES), signal %. */
	static final class Ap {
		final String ssid;
		final int enc, signal;

		Ap(String ssid, int enc, int signal) {
			this.ssid = ssid;
			this.enc = enc;
			this.signal = signal;
		}
	}

	/** "wifi.aps": the networks around the camera; its own network among them. */
	@SuppressWarnings("unchecked")
	static List<Ap> aps(CamState c) {
		return (List<Ap>) c.settings.computeIfAbsent("wifi.aps", k -> {
			List<Ap> l = new ArrayList<>();
			l.add(new Ap(c.wifiSsid == null ? "HomeNet" : c.wifiSsid, 6, 82));
			l.add(new Ap("GuestNet", 1, 64));
			l.add(new Ap("Upstairs", 4, 51));
			l.add(new Ap("Garage", 2, 35));
			return l;
		});
	}

	static int get(CamState c, String key, int def) {
		return (Integer) c.settings.getOrDefault(key, def);
	}

	static byte[] ints(int... v) {
		byte[] r = new byte[4 * v.length];
		for (int i = 0; i < v.length; i++) LittleEndian.putInt(r, 4 * i, v[i]);
		return r;
	}

	static int[] ints(byte[] d) {
		int[] r = new int[d.length / 4];
		for (int i = 0; i < r.length; i++) r[i] = LittleEndian.getInt(d, 4 * i);
		return r;
	}

	/** A request that sets one byte at offset 4 (int channel, byte value): stored, then type+1 with result 0. */
	static Handler setByte(String key) {
		return (link, type, data) -> {
			link.cam().settings.put(key, (int) data[4]);
			link.reply(type + 1, new byte[8]);
		};
	}

	/** A request that reads one byte: int channel, byte value, 3 reserved. */
	static Handler getByte(String key) {
		return (link, type, data) -> {
			byte[] r = new byte[8];
			LittleEndian.putInt(r, 0, LittleEndian.getInt(data, 0));
			r[4] = (byte) get(link.cam(), key, 0);
			link.reply(type + 1, r);
		};
	}

	/** A request whose ints are stored under key as they came, then type+1 with result 0. */
	static Handler store(String key) {
		return (link, type, data) -> {
			link.cam().settings.put(key, ints(data));
			link.reply(type + 1, ints(0));
		};
	}

	@Override
	public void register(Map<Integer, Handler> h) {
		// video mode (0 normal, 1 flip, 2 mirror, 3 both) and environment mode (0..3)
		h.put(IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ, getByte("video.mode"));
		h.put(IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ, setByte("video.mode"));
		h.put(866, getByte("video.environment"));
		h.put(864, setByte("video.environment"));
		// 832 -> 833: int n, n x (text[32] ssid, byte mode, enctype, signal, status 1 = joined)
		h.put(IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, (link, type, data) -> {
			CamState c = link.cam();
			List<Ap> l = aps(c);
			byte[] r = new byte[4 + 36 * l.size()];
			LittleEndian.putInt(r, 0, l.size());
			for (int i = 0; i < l.size(); i++) {
				Ap a = l.get(i);
				int o = 4 + 36 * i;
				LittleEndian.putText(r, o, a.ssid, 32);
				r[o + 32] = 1;
				r[o + 33] = (byte) a.enc;
				r[o + 34] = (byte) a.signal;
				r[o + 35] = (byte) (a.ssid.equals(c.wifiSsid) ? 1 : 0);
			}
			link.reply(IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, r);
		});
		// 834 -> 835: text[32] ssid, text[32] password, byte mode, enctype, auth, key: the camera
		// answers, then leaves to join that network and is back on it after JOIN_MS
		h.put(IOTYPE_USER_IPCAM_SETWIFI_REQ, (link, type, data) -> {
			CamState c = link.cam();
			c.settings.put("wifi.join", new int[] { data[64], data[65], data[66], data[67] });
			c.wifiSsid = LittleEndian.getText(data, 0, 32);
			c.wifiPassword = LittleEndian.getText(data, 32, 32);
			link.reply(IOTYPE_USER_IPCAM_SETWIFI_RESP, ints(0));
			c.reboot(JOIN_MS);
		});
		// time: 61546 -> 61547 int seconds since 1970 (UTC), int zone (0..24 = GMT-12..GMT+12),
		// int daylight; 61548 sets them (the clock as an offset to the real time) -> 61549 result
		h.put(61546, (link, type, data) -> {
			CamState c = link.cam();
			long now = System.currentTimeMillis() / 1000 + get(c, "time.offset", 0);
			link.reply(61547, ints((int) now, get(c, "time.zone", 12), get(c, "time.daylight", 0)));
		});
		h.put(61548, (link, type, data) -> {
			int[] v = ints(data);
			Map<String, Object> s = link.cam().settings;
			s.put("time.offset", (int) (v[0] - System.currentTimeMillis() / 1000));
			s.put("time.zone", v[1]);
			s.put("time.daylight", v[2]);
			link.reply(61549, ints(0));
		});
		// time mark: 61542 -> 61543 int (11 shown, 0 hidden); 61544 int -> 61545 result
		h.put(61542, (link, type, data) -> link.reply(61543, ints(get(link.cam(), "time.mark", 11))));
		h.put(61544, (link, type, data) -> {
			link.cam().settings.put("time.mark", LittleEndian.getInt(data, 0));
			link.reply(61545, ints(0));
		});
		// PTZ speed 1..10: 61556 -> 61557 int; 61558 int -> 61559 result (-1 out of range)
		h.put(61556, (link, type, data) -> link.reply(61557, ints(get(link.cam(), "ptz.speed", 8))));
		h.put(61558, (link, type, data) -> {
			int v = LittleEndian.getInt(data, 0);
			boolean ok = v >= 1 && v <= 10;
			if (ok) link.cam().settings.put("ptz.speed", v);
			link.reply(61559, ints(ok ? 0 : -1));
		});
		// wide angle: 61888 -> 61889 int (1 on); 61890 int -> 61891 result
		h.put(61888, (link, type, data) -> link.reply(61889, ints(get(link.cam(), "video.wide", 0))));
		h.put(61890, (link, type, data) -> {
			link.cam().settings.put("video.wide", LittleEndian.getInt(data, 0));
			link.reply(61891, ints(0));
		});
		// night vision: 61481 -> 61488 int mode (0 auto, 1 manual, 2 schedule), int on, int start
		// minute, int end minute; 61489 sets the same four -> 61490 result
		h.put(61481, (link, type, data) -> {
			int[] v = (int[]) link.cam().settings.getOrDefault("nv", new int[] { 0, 0, 1080, 420 });
			link.reply(61488, ints(v));
		});
		h.put(61489, store("nv"));
		// night vision sensitivity: 61884 -> 61885 int; 61886 int -> 61887 result
		h.put(61884, (link, type, data) -> link.reply(61885, ints(get(link.cam(), "nv.sensitivity", 5000))));
		h.put(61886, (link, type, data) -> {
			link.cam().settings.put("nv.sensitivity", LittleEndian.getInt(data, 0));
			link.reply(61887, ints(0));
		});
		// sound levels 1..10: 61627 -> 61628 and 61625 -> 61626: 4 reserved, byte mic, byte speaker, 2 reserved
		h.put(61627, (link, type, data) -> link.reply(61628, sound(link.cam())));
		h.put(61625, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			s.put("sound.mic", Math.max(1, Math.min(10, (int) data[4])));
			s.put("sound.speaker", Math.max(1, Math.min(10, (int) data[5])));
			link.reply(61626, sound(link.cam()));
		});
		// 61552 -> 61553: the last 24 hours, 24 ints temperature then 24 ints humidity (oldest
		// first), around the current values of HomeMessages' 61441
		h.put(61552, (link, type, data) -> {
			CamState c = link.cam();
			int temperature = get(c, "th.temperature", 23), humidity = get(c, "th.humidity", 48);
			int[] v = new int[48];
			for (int i = 0; i < 24; i++) {
				double day = Math.cos(2 * Math.PI * (i - 23) / 24);
				v[i] = temperature - 3 + (int) Math.round(3 * day);
				v[24 + i] = humidity + 5 - (int) Math.round(5 * day);
			}
			link.reply(61553, ints(v));
		});
		// the alarm and limit pages: temperature alarm 61451, noise alarm 61455, temperature and
		// humidity limits 61497, recording mode 784 (int channel, int mode): stored as sent
		h.put(61451, store("alarm.temperature"));
		h.put(61455, store("alarm.noise"));
		h.put(61497, store("th.limits"));
		h.put(784, store("record.mode"));
	}

	static byte[] sound(CamState c) {
		byte[] r = new byte[8];
		r[4] = (byte) get(c, "sound.mic", 6);
		r[5] = (byte) get(c, "sound.speaker", 6);
		return r;
	}
}
