// Part of the camera stand-in: the live view's messages (PTZ, presets, image parameters, camera
// time, temperature and humidity). The version (61617) is MaintMessages'.
package standin;

import java.io.IOException;
import java.util.Map;

/**
 * Settings keys: ptz.pan, ptz.tilt (position, -100..100), ptz.zoom (1..10), ptz.scan ("none",
 * "up-down", "left-right"), ptz.preset.N ("pan,tilt"), img.2 / img.3 / img.4 (brightness,
 * contrast, hue), th.temperature (Celsius), th.humidity (%).
 */
public class HomeMessages implements MessageGroup {
	@Override
	public void register(Map<Integer, Handler> h) {
		// 4097: byte command, byte speed, byte preset, byte limit, byte aux, byte channel, 2 reserved;
		// no reply. 1 up, 2 down, 3 left, 6 right move one step of speed; 10 sets preset, 12 goes to
		// it; 23 / 24 zoom in / out; 36 / 37 start / stop the up-down scan, 38 / 39 the left-right one
		h.put(4097, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			int cmd = data[0], speed = Math.max(1, data[1]);
			String preset = "ptz.preset." + data[2];
			switch (cmd) {
			case 1: case 2: case 3: case 6:
				String axis = cmd <= 2 ? "ptz.tilt" : "ptz.pan";
				int step = cmd == 1 || cmd == 6 ? speed : -speed;
				s.put(axis, Math.max(-100, Math.min(100, (int) s.getOrDefault(axis, 0) + step)));
				s.put("ptz.scan", "none");
				break;
			case 10:
				s.put(preset, s.getOrDefault("ptz.pan", 0) + "," + s.getOrDefault("ptz.tilt", 0));
				break;
			case 12:
				Object p = s.get(preset);
				if (p != null) {
					String[] v = p.toString().split(",");
					s.put("ptz.pan", Integer.parseInt(v[0]));
					s.put("ptz.tilt", Integer.parseInt(v[1]));
					s.put("ptz.scan", "none");
				}
				break;
			case 23: case 24:
				s.put("ptz.zoom", Math.max(1, Math.min(10, (int) s.getOrDefault("ptz.zoom", 1) + (cmd == 23 ? 1 : -1))));
				break;
			case 36: case 38:
				s.put("ptz.scan", cmd == 36 ? "up-down" : "left-right");
				break;
			case 37: case 39:
				if (s.getOrDefault("ptz.scan", "none").equals(cmd == 37 ? "up-down" : "left-right")) s.put("ptz.scan", "none");
				break;
			default:
				break;
			}
		});
		// 61858 -> 61859: int camera time (s since 1970), int 0, int brightness, int contrast, int hue
		// (-128..127). The camera then reports temperature and humidity (61441) to this session
		// every 2 s while it lasts.
		h.put(61858, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			byte[] r = new byte[20];
			LittleEndian.putInt(r, 0, (int) (System.currentTimeMillis() / 1000));
			LittleEndian.putInt(r, 8, (int) s.getOrDefault("img.2", 128));
			LittleEndian.putInt(r, 12, (int) s.getOrDefault("img.3", 128));
			LittleEndian.putInt(r, 16, (int) s.getOrDefault("img.4", 0));
			link.reply(61859, r);
			if (s.putIfAbsent("th.reporting." + System.identityHashCode(link), true) == null) report(link);
		});
		// 61860: int parameter (2 brightness, 3 contrast, 4 hue), int value; no reply
		h.put(61860, (link, type, data) -> {
			int param = LittleEndian.getInt(data, 0);
			if (param >= 2 && param <= 4) link.cam().settings.put("img." + param, LittleEndian.getInt(data, 4));
		});
		// 61440 -> 61441: int temperature (Celsius), int humidity (%)
		h.put(61440, (link, type, data) -> link.reply(61441, climate(link.cam())));
	}

	private static byte[] climate(CamState c) {
		byte[] r = new byte[8];
		LittleEndian.putInt(r, 0, (int) c.settings.getOrDefault("th.temperature", 23));
		LittleEndian.putInt(r, 4, (int) c.settings.getOrDefault("th.humidity", 48));
		return r;
	}

	private static void report(Link link) {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					link.reply(61441, climate(link.cam()));
					Thread.sleep(2000);
				}
			} catch (IOException | InterruptedException e) {
				link.cam().settings.remove("th.reporting." + System.identityHashCode(link));
			}
		}, "Stand-in climate " + link.cam().uid);
		t.setDaemon(true);
		t.start();
	}
}
