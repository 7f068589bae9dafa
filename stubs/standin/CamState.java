// Part of the camera stand-in: the state of one played IP camera (settings, Wi-Fi, SD card folder).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Common fields, plus settings: a map for the other message groups' values (key names are the
 * group's own, e.g. "stream.quality"). The SD card is a temp folder: the camera path
 * /mnt/sd/video/20250101/20250101_120000.avi is sdFile("/mnt/sd/video/...") on disk.
 */
public class CamState {
	public static final String SD_ROOT = "/mnt/sd/";

	public final String uid;
	public volatile String password, model, version, name;
	/** The Wi-Fi the camera is on; null while not yet configured (smart configuration). */
	public volatile String wifiSsid, wifiPassword;
	/** Reachable: on Wi-Fi and not rebooting. */
	public volatile boolean online;
	public volatile int sdTotalMB = 7600;
	private boolean held;
	public final File sdDir;
	public final Map<String, Object> settings = new ConcurrentHashMap<>();
	/** Bytes after which the next RDT transfer loses its session, as over a failing network; -1: none. */
	public volatile int rdtCutAt = -1;
	/** Bytes of audio the app has spoken to the camera. */
	public final AtomicLong spokenBytes = new AtomicLong();
	final List<Link> links = new CopyOnWriteArrayList<>();

	CamState(String uid, String password, String model, String version, String wifiSsid, String name) throws IOException {
		this.uid = uid;
		this.password = password;
		this.model = model;
		this.version = version;
		this.wifiSsid = wifiSsid;
		this.name = name;
		online = wifiSsid != null;
		sdDir = Files.createTempDirectory("standin-sd-" + uid).toFile();
		fillSd();
	}

	/** Sample recordings and pictures of yesterday and today, two of each a day. */
	private void fillSd() throws IOException {
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd"), stamp = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (int d = 1; d >= 0; d--) {
			for (int h : new int[] { 9, 15 }) {
				LocalDateTime t = now.minusDays(d).withHour(h).withMinute(7 * h % 60).withSecond(0);
				File v = new File(sdDir, "video/" + t.format(day) + "/" + t.format(stamp) + ".avi");
				File p = new File(sdDir, "picture/" + t.format(day) + "/" + t.format(stamp) + ".jpg");
				v.getParentFile().mkdirs();
				p.getParentFile().mkdirs();
				List<byte[]> frames = new ArrayList<>();
				for (int i = 0; i < 10; i++) frames.add(Media.frame(uid, t.plusSeconds(i).toString(), 160, 90));
				Files.write(v.toPath(), Media.avi(frames, 160, 90, 5));
				Files.write(p.toPath(), Media.frame(uid, t.toString(), 320, 180));
			}
		}
	}

	/** The file on disk for a camera path such as /mnt/sd/picture/20250101/x.jpg. */
	public File sdFile(String cameraPath) {
		String p = cameraPath.startsWith(SD_ROOT) ? cameraPath.substring(SD_ROOT.length()) : cameraPath;
		return new File(sdDir, p);
	}

	public int sdUsedMB() {
		try (var files = Files.walk(sdDir.toPath())) {
			long bytes = files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
			return (int) ((bytes + (1 << 20) - 1) >> 20);
		} catch (IOException e) {
			return 0;
		}
	}

	/** While held, the camera answers no IOCtrl message, as over a slow network; release answers them. */
	public synchronized void hold() {
		held = true;
	}

	public synchronized void release() {
		held = false;
		notifyAll();
	}

	synchronized void awaitRelease() {
		while (held) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Ends every session of the app with this camera (it reconnects while the camera is online). */
	public void dropSessions() {
		for (Link l : links) l.close();
	}

	/** Drops the sessions, stays away for ms, then is back online. */
	public void reboot(long ms) {
		online = false;
		dropSessions();
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				return;
			}
			online = wifiSsid != null;
		}, "Reboot " + uid);
		t.setDaemon(true);
		t.start();
	}
}
