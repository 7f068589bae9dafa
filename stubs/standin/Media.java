// Part of the camera stand-in: what the played cameras see and hear (JPEG frames, a PCM tone, MJPEG AVI files).
package standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public final class Media {
	/** A w x h JPEG with the camera's colour, a bar that moves with the time, and both texts. */
	public static byte[] frame(String uid, String time, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(uid.hashCode() & 0x7F7F7F));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.ORANGE);
		g.fillRect((int) (System.currentTimeMillis() / 40 % w), h * 3 / 4, w / 10, h / 10);
		try {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.max(8, h / 12)));
			g.drawString(uid, 4, h / 4);
			g.drawString(time, 4, h / 2);
		} catch (Error e) {
			// no fonts on this machine: the picture goes without text
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** 440 Hz, 8 kHz 16-bit mono little-endian PCM, from sample number first on. */
	public static byte[] tone(long first, int samples) {
		byte[] b = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (first + i) / 8000));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	/** An AVI file of MJPEG frames (one video stream, with index). */
	public static byte[] avi(List<byte[]> jpegs, int w, int h, int fps) {
		ByteArrayOutputStream movi = new ByteArrayOutputStream(), idx = new ByteArrayOutputStream();
		int off = 4;
		for (byte[] j : jpegs) {
			byte[] c = chunk("00dc", j);
			idx.writeBytes(le(16).put("00dc".getBytes()).putInt(0x10).putInt(off).putInt(j.length).array());
			movi.writeBytes(c);
			off += c.length;
		}
		int max = jpegs.stream().mapToInt(j -> j.length).max().orElse(0);
		byte[] avih = le(56).putInt(1000000 / fps).putInt(max * fps).putInt(0).putInt(0x10).putInt(jpegs.size())
				.putInt(0).putInt(1).putInt(max).putInt(w).putInt(h).array();
		byte[] strh = le(56).put("vidsMJPG".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1).putInt(fps).putInt(0)
				.putInt(jpegs.size()).putInt(max).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
				.putShort((short) w).putShort((short) h).array();
		byte[] strf = le(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).put("MJPG".getBytes())
				.putInt(w * h * 3).array();
		byte[] hdrl = list("hdrl", chunk("avih", avih), list("strl", chunk("strh", strh), chunk("strf", strf)));
		byte[] body = cat("AVI ".getBytes(), hdrl, list("movi", movi.toByteArray()), chunk("idx1", idx.toByteArray()));
		return chunk("RIFF", body);
	}

	private static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] chunk(String id, byte[] data) {
		int pad = data.length & 1;
		return le(8 + data.length + pad).put(id.getBytes()).putInt(data.length).put(data).array();
	}

	private static byte[] list(String type, byte[]... parts) {
		return chunk("LIST", cat(type.getBytes(), cat(parts)));
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts) o.writeBytes(p);
		return o.toByteArray();
	}
}
