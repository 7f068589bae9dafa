// Part of the camera stand-in: little-endian fields for IOCtrl payloads.
package standin;

import java.nio.charset.StandardCharsets;

public final class LittleEndian {
	public static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> 8 * i);
	}

	/** A zero-padded text field of n bytes (cut at n). */
	public static void putText(byte[] b, int off, String s, int n) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b, off, Math.min(n, t.length));
	}

	/** The text of a zero-padded field of n bytes, up to its first zero. */
	public static String getText(byte[] b, int off, int n) {
		int e = off;
		while (e < Math.min(b.length, off + n) && b[e] != 0) e++;
		return new String(b, off, e - off, StandardCharsets.UTF_8);
	}
}
