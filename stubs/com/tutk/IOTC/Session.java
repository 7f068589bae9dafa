// Stands in for the camera SDK's network layer: one TCP connection per session to the camera
// stand-in (standin.CameraStandIn), which uses the same wire format (the constants and read/write here).
package com.tutk.IOTC;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Frame: int payload length, int kind, payload (big-endian). The stand-in's address is the system
 * property "iotc.standin" (host:port), default 127.0.0.1:32108.
 */
public final class Session {
	/** HELLO uid -> int 0 ok / 1 unknown or offline camera; LOGIN "account\0password" -> int 0 ok / 1 refused. */
	public static final int HELLO = 1, LOGIN = 2;
	/** IOCTRL: int type + data, both ways. VIDEO: one JPEG. AUDIO, SPEAK: 8 kHz 16-bit mono PCM. */
	public static final int IOCTRL = 3, VIDEO = 4, AUDIO = 5, SPEAK = 8;
	/** SHOW, LISTEN: one byte 1 = on, 0 = off. STOP: the AV client stops. RDT: bytes of the RDT stream. */
	public static final int SHOW = 6, LISTEN = 7, RDT = 9, STOP = 10;
	/** On a connection of their own: SEARCH -> int n, n x (UTF uid, UTF ip, int port, UTF name); WIFI UTF ssid, UTF password -> int 0. */
	public static final int SEARCH = 11, WIFI = 12;

	/** What a Camera hears from its session. */
	interface Sink {
		void onFrame(int kind, byte[] payload);

		void onClosed();
	}

	static final Map<Integer, Session> ALL = new ConcurrentHashMap<>();
	static final AtomicInteger IDS = new AtomicInteger(1);

	final int sid;
	private final Socket sock;
	private final DataOutputStream out;
	final BlockingQueue<byte[]> logins = new LinkedBlockingQueue<>();
	/** IOCtrl replies while no Camera listens (avRecvIOCtrl). */
	final BlockingQueue<byte[]> ioctrls = new LinkedBlockingQueue<>();
	private final BlockingQueue<byte[]> rdt = new LinkedBlockingQueue<>();
	private byte[] rdtRest;
	private int rdtOff;
	volatile Sink sink;
	private volatile boolean closed;

	private Session(int sid, Socket sock, DataOutputStream out) {
		this.sid = sid;
		this.sock = sock;
		this.out = out;
	}

	static Socket open() throws IOException {
		String a = System.getProperty("iotc.standin", "127.0.0.1:32108");
		int c = a.lastIndexOf(':');
		Socket s = new Socket();
		s.connect(new InetSocketAddress(a.substring(0, c), Integer.parseInt(a.substring(c + 1))), 3000);
		s.setTcpNoDelay(true);
		return s;
	}

	public static void write(DataOutputStream out, int kind, byte[] p) throws IOException {
		synchronized (out) {
			out.writeInt(p.length);
			out.writeInt(kind);
			out.write(p);
			out.flush();
		}
	}

	/** Reads one frame; kind[0] gets its kind. */
	public static byte[] read(DataInputStream in, int[] kind) throws IOException {
		int n = in.readInt();
		kind[0] = in.readInt();
		byte[] p = new byte[n];
		in.readFully(p);
		return p;
	}

	/** One request and its reply on a short connection of their own. */
	public static DataInputStream ask(int kind, byte[] p) throws IOException {
		try (Socket s = open()) {
			write(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())), kind, p);
			return new DataInputStream(new ByteArrayInputStream(read(new DataInputStream(s.getInputStream()), new int[1])));
		}
	}

	static int connect(String uid, int sid) {
		try {
			Socket s = open();
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			write(out, HELLO, uid.getBytes());
			if (ByteBuffer.wrap(read(in, new int[1])).getInt() != 0) {
				s.close();
				return IOTCAPIs.IOTC_ER_DEVICE_OFFLINE;
			}
			Session se = new Session(sid, s, out);
			ALL.put(sid, se);
			Thread t = new Thread(() -> se.loop(in), "IOTC session " + sid);
			t.setDaemon(true);
			t.start();
			return sid;
		} catch (IOException | RuntimeException e) {
			return IOTCAPIs.IOTC_ER_NETWORK;
		}
	}

	private void loop(DataInputStream in) {
		int[] k = new int[1];
		try {
			while (true) {
				byte[] p = read(in, k);
				Sink s = sink;
				if (k[0] == LOGIN) logins.add(p);
				else if (k[0] == RDT) rdt.add(p);
				else if (s != null) s.onFrame(k[0], p);
				else if (k[0] == IOCTRL) ioctrls.add(p);
			}
		} catch (IOException e) {
			// closed by either side
		}
		close();
		Sink s = sink;
		if (s != null) s.onClosed();
	}

	int send(int kind, byte[] p) {
		try {
			write(out, kind, p);
			return 0;
		} catch (IOException e) {
			close();
			return IOTCAPIs.IOTC_ER_INVALID_SID;
		}
	}

	static byte[] ioctrl(int type, byte[] data, int len) {
		return ByteBuffer.allocate(4 + len).putInt(type).put(data, 0, len).array();
	}

	void close() {
		closed = true;
		ALL.remove(sid);
		try {
			sock.close();
		} catch (IOException e) {
			// already closed
		}
	}

	boolean isClosed() {
		return closed;
	}

	/** Waits up to timeoutMs for RDT bytes (not once the session is closed), then takes what has arrived, up to max. */
	synchronized int readRdt(byte[] buf, int max, int timeoutMs) throws InterruptedException {
		int n = 0;
		while (n < max) {
			if (rdtRest == null) {
				rdtRest = n == 0 && !closed ? rdt.poll(timeoutMs, TimeUnit.MILLISECONDS) : rdt.poll();
				rdtOff = 0;
				if (rdtRest == null) break;
			}
			int c = Math.min(max - n, rdtRest.length - rdtOff);
			System.arraycopy(rdtRest, rdtOff, buf, n, c);
			n += c;
			rdtOff += c;
			if (rdtOff == rdtRest.length) rdtRest = null;
		}
		return n > 0 ? n : closed ? RDTAPIs.RDT_ER_CLOSED : RDTAPIs.RDT_ER_TIMEOUT;
	}

	synchronized void clearRdt() {
		rdt.clear();
		rdtRest = null;
	}
}
