// Part of the camera stand-in: motion detection and its areas, record and alarm schedules, memory
// card settings and format, and the PTZ cruise lists.
package standin;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

public class ScheduleMessages implements MessageGroup {
	/**
	 * "motion": the 84 bytes of the 807 reply, ints at 0 channel, 4 sensitivity (0, 25 .. 125),
	 * 8 mail, 12 push, 16 alarm out, 20 ftp, 24 SD record, 28 interval, 32 dropbox, then the three
	 * areas: start x1..x3, start y1..y3, end x1..x3, end y1..y3 (36..83).
	 */
	public static byte[] motion(CamState c) {
		return (byte[]) c.settings.computeIfAbsent("motion", k -> {
			byte[] m = new byte[84];
			int[] v = { 0, 50, 0, 1, 1, 0, 1, 30, 0, 10, 120, 40, 20, 30, 130, 100, 220, 200, 90, 110, 230 };
			for (int i = 0; i < v.length; i++) LittleEndian.putInt(m, 4 * i, v[i]);
			return m;
		});
	}

	/** A settings value made on first use. */
	@SuppressWarnings("unchecked")
	static <T> T get(CamState c, String key, Supplier<T> def) {
		return (T) c.settings.computeIfAbsent(key, k -> def.get());
	}

	/**
	 * "cruise": the 61909 reply, int running index (-1 none), ten records of 72 bytes: byte enable,
	 * byte index, 2 reserved, text[32] name, 9 presets of byte enable, index (0..8), time, speed.
	 */
	public static byte[] cruise(CamState c) {
		return get(c, "cruise", () -> {
			byte[] b = new byte[4 + 720];
			LittleEndian.putInt(b, 0, -1);
			for (int i = 0; i < 10; i++) {
				int r = 4 + i * 72;
				b[r + 1] = (byte) i;
				if (i > 2) continue;
				b[r] = 1;
				LittleEndian.putText(b, r + 4, "Route " + (char) ('A' + i), 32);
				for (int x = 0; x < 3 + i; x++) {
					int p = r + 36 + x * 4;
					b[p] = 1;
					b[p + 1] = (byte) x;
					b[p + 2] = (byte) (5 + i);
					b[p + 3] = 3;
				}
			}
			return b;
		});
	}

	@Override
	public void register(Map<Integer, Handler> h) {
		// 806 -> 807: the "motion" bytes
		h.put(806, (link, type, data) -> link.reply(807, motion(link.cam()).clone()));
		// 804: the 807 layout from its start, as long as sent (8: channel and sensitivity only;
		// 36: with the alarm links; 84: with the areas) -> 805: int result 0, int channel
		h.put(804, (link, type, data) -> {
			byte[] m = motion(link.cam());
			synchronized (m) {
				System.arraycopy(data, 0, m, 0, Math.min(84, data.length));
			}
			link.reply(805, new byte[8]);
		});
		// 61856 -> 61857: int cloud enable, 5 ints sensitivity of levels 1..5
		h.put(61856, (link, type, data) -> {
			int[] e = get(link.cam(), "motion.extra", () -> new int[] { 0, 150, 90, 60, 30, 10 });
			byte[] r = new byte[24];
			for (int i = 0; i < 6; i++) LittleEndian.putInt(r, 4 * i, e[i]);
			link.reply(61857, r);
		});
		// 61854: int cloud enable, int n, n ints sensitivity; no reply
		h.put(61854, (link, type, data) -> {
			int n = Math.min(5, LittleEndian.getInt(data, 4));
			int[] e = get(link.cam(), "motion.extra", () -> new int[] { 0, 150, 90, 60, 30, 10 });
			e[0] = LittleEndian.getInt(data, 0);
			for (int i = 0; i < n; i++) e[i + 1] = LittleEndian.getInt(data, 8 + 4 * i);
		});

		// Schedules: byte type, 7 day flags (Sunday first), text[6] start "HH:MM", text[6] end.
		// 61734 -> 61735: the record schedule (20 bytes); 61732 sets it -> 61733: int result 0
		h.put(61734, (link, type, data) -> link.reply(61735, schedule(link.cam(), "schedule.record").clone()));
		h.put(61732, (link, type, data) -> {
			System.arraycopy(data, 0, schedule(link.cam(), "schedule.record"), 0, 20);
			link.reply(61733, new byte[4]);
		});
		// 61830 (int type) -> 61831: the alarm schedule of that type, int enable at 104 (108 bytes);
		// 61828 sets it: the 20 bytes, then int enable; no reply
		h.put(61830, (link, type, data) -> {
			String key = "schedule.alarm." + LittleEndian.getInt(data, 0);
			byte[] r = Arrays.copyOf(schedule(link.cam(), key), 108);
			LittleEndian.putInt(r, 104, get(link.cam(), key + ".enable", () -> 1));
			link.reply(61831, r);
		});
		h.put(61828, (link, type, data) -> {
			String key = "schedule.alarm." + data[0];
			System.arraycopy(data, 0, schedule(link.cam(), key), 0, 20);
			link.cam().settings.put(key + ".enable", LittleEndian.getInt(data, 20));
		});

		// 61623 -> 61624: "sd.overwrite", 24 bytes: 0 overwrite, 16 alarm recording to SD, 17 manual
		// recording minutes, 18 snapshot, int 20 alarm recording seconds; 61629 sets them, no reply
		h.put(61623, (link, type, data) -> link.reply(61624, overwrite(link.cam()).clone()));
		h.put(61629, (link, type, data) -> System.arraycopy(data, 0, overwrite(link.cam()), 0, Math.min(24, data.length)));
		// 61461 -> 61462: bytes motion enable, sensitivity, mail, ftp, alarm out, schedule, time,
		// SD record: the motion settings (806) seen by the memory card; 61463 sets them, no reply
		h.put(61461, (link, type, data) -> {
			byte[] m = motion(link.cam()), r = new byte[8];
			byte[] st = get(link.cam(), "motion.schedule", () -> new byte[2]);
			int s = LittleEndian.getInt(m, 4);
			r[0] = (byte) (s > 0 ? 1 : 0);
			r[1] = (byte) s;
			r[2] = m[8];
			r[3] = m[20];
			r[4] = m[16];
			r[5] = st[0];
			r[6] = st[1];
			r[7] = m[24];
			link.reply(61462, r);
		});
		h.put(61463, (link, type, data) -> {
			byte[] m = motion(link.cam());
			byte[] st = get(link.cam(), "motion.schedule", () -> new byte[2]);
			synchronized (m) {
				LittleEndian.putInt(m, 4, data[0] == 0 ? 0 : data[1]);
				LittleEndian.putInt(m, 8, data[2]);
				LittleEndian.putInt(m, 20, data[3]);
				LittleEndian.putInt(m, 16, data[4]);
				LittleEndian.putInt(m, 24, data[7]);
			}
			st[0] = data[5];
			st[1] = data[6];
		});
		// 61810 -> 61811: int audio recording enable; 61808 sets it, no reply
		h.put(61810, (link, type, data) -> {
			byte[] r = new byte[4];
			LittleEndian.putInt(r, 0, get(link.cam(), "sd.audio", () -> 1));
			link.reply(61811, r);
		});
		h.put(61808, (link, type, data) -> link.cam().settings.put("sd.audio", LittleEndian.getInt(data, 0)));
		// 896 (int storage): empties the SD card folder -> 897: int storage, int result 0
		h.put(896, (link, type, data) -> {
			File[] top = link.cam().sdDir.listFiles();
			boolean ok = true;
			if (top != null) for (File f : top) ok &= delete(f);
			byte[] r = new byte[8];
			LittleEndian.putInt(r, 0, LittleEndian.getInt(data, 0));
			LittleEndian.putInt(r, 4, ok ? 0 : 1);
			link.reply(897, r);
		});

		// 61908 -> 61909: the "cruise" bytes
		h.put(61908, (link, type, data) -> link.reply(61909, cruise(link.cam()).clone()));
		// 61912: int index of the cruise to run, -1 stops; no reply
		h.put(61912, (link, type, data) -> System.arraycopy(data, 0, cruise(link.cam()), 0, 4));
		// 61914 -> 61915: 9 bytes, 1 for each preset point that is set
		h.put(61914, (link, type, data) -> link.reply(61915,
				get(link.cam(), "cruise.presets", () -> new byte[] { 1, 1, 1, 1, 1, 0, 0, 0, 0 }).clone()));
		// 61910: byte enable, byte index, text[32] name, 36 bytes presets: into the record of that
		// index, else into the first unnamed one -> 61911: int result 0, or -1 when all are taken
		h.put(61910, (link, type, data) -> {
			byte[] b = cruise(link.cam());
			int slot = -1;
			synchronized (b) {
				for (int i = 0; i < 10 && slot < 0; i++) if (b[5 + i * 72] == data[1]) slot = i;
				for (int i = 0; i < 10 && slot < 0; i++) if (b[8 + i * 72] == 0) slot = i;
				if (slot >= 0) {
					int r = 4 + slot * 72;
					b[r] = data[0];
					b[r + 1] = data[1];
					System.arraycopy(data, 2, b, r + 4, 68);
				}
			}
			byte[] res = new byte[4];
			LittleEndian.putInt(res, 0, slot < 0 ? -1 : 0);
			link.reply(61911, res);
		});
	}

	/** Monday to Friday, 08:00 to 18:30. */
	public static byte[] schedule(CamState c, String key) {
		return get(c, key, () -> {
			byte[] s = new byte[20];
			Arrays.fill(s, 2, 7, (byte) 1);
			LittleEndian.putText(s, 8, "08:00", 6);
			LittleEndian.putText(s, 14, "18:30", 6);
			return s;
		});
	}

	public static byte[] overwrite(CamState c) {
		return get(c, "sd.overwrite", () -> {
			byte[] o = new byte[24];
			o[0] = 1;
			o[16] = 1;
			o[17] = 5;
			LittleEndian.putInt(o, 20, 10);
			return o;
		});
	}

	private static boolean delete(File f) {
		File[] in = f.listFiles();
		if (in != null) for (File g : in) delete(g);
		return f.delete();
	}
}
