// Stands in for the camera SDK's Camera: a session to the camera stand-in, login on one AV channel,
// IOCtrl, video (JPEG frames decoded to Bitmap), audio both ways and local recording.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * connect/start return at once; a worker thread connects, logs in and keeps reconnecting (every
 * 2 s) after a lost session until disconnect(). Callbacks come on SDK threads: session and channel
 * results from the worker, IOCtrl replies from one thread per camera, frames from the session.
 */
public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;
	/**
	 * Codes of receiveSessionInfo / receiveChannelInfo: 1 connecting, 2 connected (the session code
	 * 2 is repeated once the channel is up), 3 connection lost, 5 password refused (channel),
	 * 8 camera unreachable or unknown (session).
	 */
	public static final int CONNECTION_STATE_CONNECTING = 1, CONNECTION_STATE_CONNECTED = 2,
			CONNECTION_STATE_DISCONNECTED = 3, CONNECTION_STATE_WRONG_PASSWORD = 5, CONNECTION_STATE_CONNECT_FAILED = 8;

	public String mDevUID;
	public int mSID = -1;
	public int mRID = -1;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
	private final List<byte[]> pending = new ArrayList<>();
	private final ExecutorService ioctrlThread = Executors.newSingleThreadExecutor(r -> daemon(r, "IOCtrl " + mDevUID));
	private Session session;
	private boolean wanted, channelUp, refused;
	private volatile boolean showing, listening;
	/** Guards record and track. */
	private final Object media = new Object();
	private int generation, channel;
	private String account, password;
	private volatile String status = "offline";
	private volatile Bitmap last;
	private OutputStream record;
	private AudioTrack track;
	private volatile Thread speaker;
	private long rateSince = System.currentTimeMillis(), rateBytes;
	private int rateFrames, frameCount;

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** Nothing to set up: each session opens its own connection. */
	public static void init() {
	}

	public void connect(String uid) {
		mDevUID = uid;
		synchronized (this) {
			if (wanted) return;
			wanted = true;
			int gen = ++generation;
			daemon(() -> run(gen), "Camera " + uid).start();
		}
	}

	public synchronized void start(int avChannel, String viewAccount, String viewPassword) {
		channel = avChannel;
		account = viewAccount;
		password = viewPassword;
		refused = false;
		notifyAll();
	}

	public void disconnect() {
		Session s;
		synchronized (this) {
			wanted = false;
			generation++;
			s = session;
			session = null;
			mSID = -1;
			channelUp = refused = showing = listening = false;
			password = null;
			pending.clear();
			status = "offline";
			notifyAll();
		}
		stopSpeaking(channel);
		stopRecord(channel);
		stopTrack();
		if (s != null) {
			s.sink = null;
			s.close();
		}
	}

	private void run(int gen) {
		fire(-1, CONNECTION_STATE_CONNECTING);
		boolean failed = false;
		while (true) {
			Session s;
			String pwd;
			synchronized (this) {
				if (gen != generation) return;
				s = session;
				pwd = channelUp || refused ? null : password;
				if (!refused && !channelUp) status = "connecting";
			}
			if (s == null) {
				int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mDevUID, IOTCAPIs.IOTC_Get_SessionID());
				if (sid < 0) {
					status = "offline";
					if (!failed) fire(-1, CONNECTION_STATE_CONNECT_FAILED);
					failed = true;
					pause(gen, 2000);
					continue;
				}
				failed = false;
				s = Session.ALL.get(sid);
				synchronized (this) {
					if (s == null || gen != generation) {
						if (s != null) s.close();
						return;
					}
					s.sink = sink;
					session = s;
					mSID = sid;
				}
				fire(-1, CONNECTION_STATE_CONNECTED);
			}
			if (pwd != null) login(gen, s, pwd);
			pause(gen, 1000);
		}
	}

	private void login(int gen, Session s, String pwd) {
		int r = AVAPIs.avClientStart2(s.sid, account, pwd, 10, null, channel, null);
		synchronized (this) {
			if (gen != generation || s != session || !pwd.equals(password)) return;
			if (r == AVAPIs.AV_ER_WRONG_PASSWORD) {
				refused = true;
				status = "password wrong";
			} else if (r >= 0) {
				channelUp = true;
				status = "online";
				for (byte[] p : pending) s.send(Session.IOCTRL, p);
				pending.clear();
				if (showing) s.send(Session.SHOW, new byte[] { 1 });
				if (listening) s.send(Session.LISTEN, new byte[] { 1 });
			} else return;
		}
		if (r < 0) fire(channel, CONNECTION_STATE_WRONG_PASSWORD);
		else {
			fire(channel, CONNECTION_STATE_CONNECTED);
			fire(-1, CONNECTION_STATE_CONNECTED);
		}
	}

	private synchronized void pause(int gen, long ms) {
		if (gen == generation) {
			try {
				wait(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** ch -1: session info, else channel info. */
	private void fire(int ch, int code) {
		for (IRegisterIOTCListener l : listeners) {
			if (ch < 0) l.receiveSessionInfo(this, code);
			else l.receiveChannelInfo(this, ch, code);
		}
	}

	private final Session.Sink sink = new Session.Sink() {
		@Override
		public void onFrame(int kind, byte[] p) {
			if (kind == Session.IOCTRL) {
				int type = ByteBuffer.wrap(p).getInt();
				byte[] data = Arrays.copyOfRange(p, 4, p.length);
				ioctrlThread.execute(() -> {
					for (IRegisterIOTCListener l : listeners) l.receiveIOCtrlData(Camera.this, channel, type, data);
				});
			} else if (kind == Session.VIDEO) {
				onVideo(p);
			} else if (kind == Session.AUDIO) {
				onAudio(p);
			}
		}

		@Override
		public void onClosed() {
			synchronized (Camera.this) {
				session = null;
				mSID = -1;
				channelUp = false;
				if (!refused) status = "offline";
				Camera.this.notifyAll();
			}
			fire(-1, CONNECTION_STATE_DISCONNECTED);
			fire(channel, CONNECTION_STATE_DISCONNECTED);
		}
	};

	private void onVideo(byte[] jpeg) {
		Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bmp == null) return;
		last = bmp;
		synchronized (media) {
			if (record != null) {
				try {
					record.write(jpeg);
				} catch (IOException e) {
					record = null;
				}
			}
		}
		for (IRegisterIOTCListener l : listeners) l.receiveFrameData(this, channel, bmp);
		frameCount++;
		rateFrames++;
		rateBytes += jpeg.length;
		long now = System.currentTimeMillis(), ms = now - rateSince;
		if (ms >= 1000) {
			long kbps = rateBytes * 8 / ms;
			int fps = (int) (rateFrames * 1000 / ms);
			rateSince = now;
			rateBytes = rateFrames = 0;
			for (IRegisterIOTCListener l : listeners) l.receiveFrameInfo(this, channel, kbps, fps, 1, frameCount, 0);
		}
	}

	private void onAudio(byte[] pcm) {
		if (!listening) return;
		synchronized (media) {
			try {
				if (track == null) {
					track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
					track.play();
				}
				track.write(pcm, 0, pcm.length);
			} catch (RuntimeException e) {
				track = null;
			}
		}
	}

	private void stopTrack() {
		synchronized (media) {
			if (track != null) track.release();
			track = null;
		}
	}

	/** Sends now, or keeps it until the channel is up. */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		// The avChannel argument is ignored in this stub: every IOCtrl goes to, or waits for, the
		// one channel set by start, whereas the SDK's Camera sends it on the AV channel that
		// avChannel names.
		byte[] p = Session.ioctrl(type, data, data.length);
		synchronized (this) {
			if (!channelUp) pending.add(p);
			else session.send(Session.IOCTRL, p);
		}
	}

	private synchronized void stream(int kind, boolean on) {
		if (kind == Session.SHOW) {
			showing = on;
			rateSince = System.currentTimeMillis();
			rateBytes = rateFrames = 0;
		} else listening = on;
		if (channelUp) session.send(kind, new byte[] { (byte) (on ? 1 : 0) });
	}

	public void startShow(int avChannel, boolean clearBuffer) {
		// Both arguments are ignored in this stub, so the one channel set by start is always
		// shown; the SDK's Camera looks up the AV channel that avChannel names and starts video on
		// that channel.
		stream(Session.SHOW, true);
	}

	public void stopShow(int avChannel) {
		stream(Session.SHOW, false);
	}

	public void startListening(int avChannel) {
		stream(Session.LISTEN, true);
	}

	public void stopListening(int avChannel) {
		stream(Session.LISTEN, false);
		stopTrack();
	}

	/** Sends the microphone (or silence where none records) in 100 ms blocks. */
	public void startSpeaking(int avChannel) {
		if (speaker != null) return;
		speaker = daemon(this::speak, "Speaker " + mDevUID);
		speaker.start();
	}

	private void speak() {
		AudioRecord mic = null;
		try {
			mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 3200);
			mic.startRecording();
		} catch (RuntimeException e) {
			mic = null;
		}
		byte[] buf = new byte[1600];
		while (speaker == Thread.currentThread()) {
			long t = System.currentTimeMillis();
			int n = mic == null ? -1 : mic.read(buf, 0, buf.length);
			if (n <= 0) {
				Arrays.fill(buf, (byte) 0);
				n = buf.length;
			}
			synchronized (this) {
				if (channelUp) session.send(Session.SPEAK, Arrays.copyOf(buf, n));
			}
			try {
				Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - t)));
			} catch (InterruptedException e) {
				break;
			}
		}
		if (mic != null) mic.release();
	}

	public void stopSpeaking(int avChannel) {
		speaker = null;
	}

	/** Writes the received JPEG frames one after another (an MJPEG stream) to path. */
	public void startRecord(int avChannel, String path, int type) {
		synchronized (media) {
			try {
				record = new FileOutputStream(path);
			} catch (IOException e) {
				record = null;
			}
		}
	}

	public void stopRecord(int avChannel) {
		synchronized (media) {
			if (record != null) {
				try {
					record.close();
				} catch (IOException e) {
					// nothing more to write
				}
			}
			record = null;
		}
	}

	public boolean isRecord() {
		return record != null;
	}

	/** The newest frame, or null before the first. */
	public Bitmap Snapshot(int avChannel) {
		// The avChannel argument is ignored in this stub, which keeps one newest frame for the
		// whole camera, while the SDK's Camera keeps the last frame of each AV channel.
		return last;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener l) {
		return !listeners.contains(l) && listeners.add(l);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener l) {
		return listeners.remove(l);
	}

	public synchronized boolean isSessionConnected() {
		return session != null;
	}

	public synchronized boolean isChannelConnected(int avChannel) {
		return channelUp && avChannel == channel;
	}

	/** 2 (LAN) while a session is up: the stand-in is on this machine; -1 otherwise. */
	public synchronized int getSessionMode() {
		return session != null ? 2 : -1;
	}

	public int numOfChannelSize() {
		return 1;
	}

	/** "online", "password wrong", "connecting" or "offline". */
	public String exportStatus() {
		return status;
	}
}
