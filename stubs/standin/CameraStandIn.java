// Stands in for the app's IP cameras: plays the cameras of a data file on loopback for the camera
// SDK replacement (com.tutk.IOTC), answering sessions, logins, IOCtrl, LAN search and smart configuration.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cameras come from the file named by system property "standin.cameras", default
 * stubs/cameras.txt (relative to the working directory). The app finds this stand-in through the
 * system property "iotc.standin" (host:port), which the caller sets.
 */
public class CameraStandIn {
	/** The IOCtrl message groups; add a line for yours (see MessageGroup). */
	private static final MessageGroup[] GROUPS = {
			new BasicMessages(),
			new EventMessages(),
			new ScheduleMessages(),
			new MaintMessages(),
			new HomeMessages(),
			new SettingsMessages(),
	};

	/** The port to which a camera announces itself after smart configuration (UDP, loopback). */
	public static final int ANNOUNCE_PORT = 8888;

	final Map<Integer, MessageGroup.Handler> handlers = new ConcurrentHashMap<>();
	private final List<CamState> cams = new ArrayList<>();
	private final ServerSocket server;

	private CameraStandIn(int port) throws IOException {
		for (MessageGroup g : GROUPS) g.register(handlers);
		Path file = Path.of(System.getProperty("standin.cameras", "stubs/cameras.txt"));
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 6);
			if (f.length < 6 || f[0].startsWith("#")) continue;
			cams.add(new CamState(f[0], f[1], f[2], f[3], f[4].equals("-") ? null : f[4], f[5]));
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "Stand-in accept");
		t.setDaemon(true);
		t.start();
	}

	/** Starts on port (0: a free one). */
	public static CameraStandIn start(int port) throws IOException {
		return new CameraStandIn(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public List<CamState> cameras() {
		return Collections.unmodifiableList(cams);
	}

	public CamState camera(String uid) {
		for (CamState c : cams) if (c.uid.equals(uid)) return c;
		return null;
	}

	/** Closes every session and removes the SD card folders. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (CamState c : cams) {
			c.dropSessions();
			try (var files = Files.walk(c.sdDir.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				// left for the temp cleaner
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Link l = new Link(this, server.accept());
				Thread t = new Thread(l::run, "Stand-in link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** The LAN search answer: every reachable camera. */
	byte[] search() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		List<CamState> found = new ArrayList<>();
		for (CamState c : cams) if (c.online) found.add(c);
		d.writeInt(found.size());
		for (CamState c : found) {
			d.writeUTF(c.uid);
			d.writeUTF("127.0.0.1");
			d.writeInt(getPort());
			d.writeUTF(c.name);
		}
		return b.toByteArray();
	}

	/**
	 * Smart configuration heard: every camera not yet on Wi-Fi joins after 1.5 s and announces
	 * itself five times, a second apart, by the 26-character datagram "JOIN " + UID + "!".
	 */
	void smartConfig(String ssid, String password) {
		for (CamState c : cams) {
			if (c.wifiSsid != null) continue;
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(1500);
					c.wifiSsid = ssid;
					c.wifiPassword = password;
					c.online = true;
					byte[] msg = ("JOIN " + c.uid + "!").getBytes(StandardCharsets.US_ASCII);
					try (DatagramSocket s = new DatagramSocket()) {
						for (int i = 0; i < 5; i++) {
							s.send(new DatagramPacket(msg, msg.length, InetAddress.getLoopbackAddress(), ANNOUNCE_PORT));
							Thread.sleep(1000);
						}
					}
				} catch (IOException | InterruptedException e) {
					// the announcement is lost; the camera is still on the network
				}
			}, "Join " + c.uid);
			t.setDaemon(true);
			t.start();
		}
	}

	/** Runs the stand-in: argument port, default 32108. */
	public static void main(String[] args) throws Exception {
		CameraStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 32108);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		for (CamState c : s.cams) {
			System.out.println(c.uid + " " + c.model + " " + c.version + " " + (c.online ? "on " + c.wifiSsid : "not on Wi-Fi")
					+ " \"" + c.name + "\" SD " + c.sdDir);
		}
		System.out.println("Camera stand-in on 127.0.0.1:" + s.getPort() + " (set -Diotc.standin=127.0.0.1:" + s.getPort() + ")");
		Thread.currentThread().join();
	}
}
