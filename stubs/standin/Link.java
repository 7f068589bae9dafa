// Part of the camera stand-in: one session of the app with one camera (a TCP connection in the
// wire format of com.tutk.IOTC.Session): login, IOCtrl dispatch, video, audio and the RDT stream.
package standin;

import com.tutk.IOTC.Session;

import java.io.*;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Arrays;

public class Link {
	private final CameraStandIn standIn;
	private final Socket sock;
	private final DataOutputStream out;
	private CamState cam;
	private volatile boolean loggedIn, showing, listening, closed;

	Link(CameraStandIn standIn, Socket sock) throws IOException {
		this.standIn = standIn;
		this.sock = sock;
		out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
	}

	public CamState cam() {
		return cam;
	}

	/** An IOCtrl reply (or notice) of the given type to the app. */
	public void reply(int type, byte[] data) throws IOException {
		send(Session.IOCTRL, ByteBuffer.allocate(4 + data.length).putInt(type).put(data).array());
	}

	/** Bytes on the RDT stream, in pieces of 16 KB; a cut (CamState.rdtCutAt) ends the session. */
	public void sendRdt(byte[] bytes) throws IOException {
		int n = cam.rdtCutAt < 0 ? bytes.length : Math.min(bytes.length, cam.rdtCutAt);
		for (int i = 0; i < n; i += 16384) send(Session.RDT, Arrays.copyOfRange(bytes, i, Math.min(n, i + 16384)));
		if (n < bytes.length) {
			close();
			cam.rdtCutAt = -1;
		}
	}

	public void sendRdtFile(File f) throws IOException {
		sendRdt(Files.readAllBytes(f.toPath()));
	}

	public void close() {
		closed = true;
		try {
			sock.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void send(int kind, byte[] p) throws IOException {
		Session.write(out, kind, p);
	}

	void run() {
		int[] k = new int[1];
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()))) {
			while (!closed) {
				byte[] p = Session.read(in, k);
				if (!handle(k[0], p)) break;
			}
		} catch (IOException e) {
			// the app closed the session, or the camera dropped it
		} finally {
			close();
			if (cam != null) cam.links.remove(this);
		}
	}

	/** False ends the connection. */
	private boolean handle(int kind, byte[] p) throws IOException {
		switch (kind) {
		case Session.HELLO:
			cam = standIn.camera(new String(p, StandardCharsets.UTF_8));
			boolean ok = cam != null && cam.online;
			send(Session.HELLO, code(ok ? 0 : 1));
			if (!ok) return false;
			cam.links.add(this);
			Thread t = new Thread(this::stream, "Stand-in stream " + cam.uid);
			t.setDaemon(true);
			t.start();
			return true;
		case Session.LOGIN:
			String pwd = new String(p, StandardCharsets.UTF_8);
			loggedIn = pwd.substring(pwd.indexOf('\0') + 1).equals(cam.password);
			send(Session.LOGIN, code(loggedIn ? 0 : 1));
			return true;
		case Session.SEARCH:
			send(Session.SEARCH, standIn.search());
			return false;
		case Session.WIFI:
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(p));
			standIn.smartConfig(d.readUTF(), d.readUTF());
			send(Session.WIFI, code(0));
			return false;
		}
		if (!loggedIn) return true;
		switch (kind) {
		case Session.IOCTRL:
			cam.awaitRelease();
			int type = ByteBuffer.wrap(p).getInt();
			MessageGroup.Handler h = standIn.handlers.get(type);
			if (h == null) System.err.println("standin: no handler for IOCtrl type " + type);
			else {
				try {
					h.handle(this, type, Arrays.copyOfRange(p, 4, p.length));
				} catch (RuntimeException e) {
					System.err.println("standin: IOCtrl type " + type + " failed: " + e);
				}
			}
			break;
		case Session.SHOW:
			showing = p[0] != 0;
			break;
		case Session.LISTEN:
			listening = p[0] != 0;
			break;
		case Session.SPEAK:
			cam.spokenBytes.addAndGet(p.length);
			break;
		case Session.STOP:
			loggedIn = showing = listening = false;
			break;
		}
		return true;
	}

	private static byte[] code(int c) {
		return ByteBuffer.allocate(4).putInt(c).array();
	}

	/** Every 100 ms: a tone block while listened to; every second tick a frame while shown (5 fps). */
	private void stream() {
		long sample = 0;
		for (int tick = 0; !closed; tick++) {
			try {
				if (listening) send(Session.AUDIO, Media.tone(sample, 800));
				sample += 800;
				if (showing && tick % 2 == 0) send(Session.VIDEO, Media.frame(cam.uid, LocalTime.now().withNano(0).toString(), 320, 180));
				Thread.sleep(100);
			} catch (IOException | InterruptedException e) {
				close();
			}
		}
	}
}
