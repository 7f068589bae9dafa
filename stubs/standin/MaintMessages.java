// Part of the camera stand-in: camera password, firmware version and upgrade (OTA), factory reset,
// reboot, settings backup / restore, alarm e-mail (SMTP, with a real test mail) and FTP upload settings.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MaintMessages implements MessageGroup {
	/** How long the camera is away when it reboots (also after a factory reset). */
	static final long REBOOT_MS = 3000;
	/** SMTP fields as the 61511 request carries them: name, offset, size (0: an int). */
	private static final Object[][] MAIL = { { "enable", 4, 0 }, { "sender", 8, 64 }, { "box", 72, 64 }, { "to1", 136, 64 },
			{ "to2", 200, 64 }, { "to3", 264, 64 }, { "server", 328, 64 }, { "port", 392, 0 }, { "auth", 396, 0 },
			{ "user", 400, 64 }, { "password", 464, 64 }, { "ssl", 528, 0 } };
	/** The same fields in the 61510 reply (texts cut shorter). */
	private static final int[][] MAIL_REPLY = { { 4, 0 }, { 8, 32 }, { 40, 64 }, { 104, 64 }, { 168, 64 }, { 232, 64 },
			{ 296, 32 }, { 328, 0 }, { 332, 0 }, { 336, 32 }, { 368, 32 }, { 400, 0 } };
	/** FTP fields, the same in the 61515 request and the 61514 reply. */
	private static final Object[][] FTP = { { "enable", 0, 0 }, { "server", 4, 64 }, { "port", 68, 0 }, { "user", 72, 64 },
			{ "password", 136, 64 }, { "dir", 200, 64 }, { "mode", 264, 0 } };

	@Override
	public void register(Map<Integer, Handler> h) {
		// 818 -> 819: text[32] old password, text[32] new one; int result 0 (changed) or -1 (old one wrong).
		// The new password is the one the next login needs.
		h.put(818, (link, type, data) -> {
			CamState c = link.cam();
			boolean ok = LittleEndian.getText(data, 0, 32).equals(c.password) && !LittleEndian.getText(data, 32, 32).isEmpty();
			if (ok) c.password = LittleEndian.getText(data, 32, 32);
			link.reply(819, result(ok ? 0 : -1));
		});
		// 61617 -> 61618: text[32] firmware version a.b.c.d (d: the build the upgrade screen compares)
		h.put(61617, (link, type, data) -> {
			byte[] r = new byte[32];
			LittleEndian.putText(r, 0, link.cam().version, 32);
			link.reply(61618, r);
		});
		// 61862 -> 61863: int OTA mode (0 off, 2 timed, 5 not supported), text[128] url, int hour at 132
		h.put(61862, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			byte[] r = new byte[136];
			LittleEndian.putInt(r, 0, (int) s.getOrDefault("ota.mode", 0));
			LittleEndian.putText(r, 4, (String) s.getOrDefault("ota.url", ""), 128);
			LittleEndian.putInt(r, 132, (int) s.getOrDefault("ota.hour", -1));
			link.reply(61863, r);
		});
		// 61866 -> 61867: text[128] the firmware package name, after the model
		h.put(61866, (link, type, data) -> {
			byte[] r = new byte[128];
			LittleEndian.putText(r, 0, packageOf(link.cam()), 128);
			link.reply(61867, r);
		});
		// 61864 -> 61865: int mode (0 automatic off, 1 now, 2 daily at the hour, 4 recover), text[256] url,
		// int hour. Now / recover fetch the firmware at url and install it (recover even the same one).
		// Result 1 done, -1 failed, -2 already that version, -3 no memory card.
		h.put(61864, (link, type, data) -> {
			CamState c = link.cam();
			int mode = LittleEndian.getInt(data, 0), hour = LittleEndian.getInt(data, 260);
			String url = LittleEndian.getText(data, 4, 256);
			if (mode == 0 || mode == 2) {
				c.settings.put("ota.mode", mode);
				c.settings.put("ota.hour", mode == 2 ? hour : -1);
				c.settings.put("ota.url", url);
				link.reply(61865, result(mode == 2 && (hour < 0 || hour > 23) ? -1 : 1));
				return;
			}
			if (mode != 1 && mode != 4) {
				link.reply(61865, result(-1));
				return;
			}
			if (c.sdTotalMB == 0) {
				link.reply(61865, result(-3));
				return;
			}
			String version = fetchFirmware(url, packageOf(c));
			if (version == null) link.reply(61865, result(-1));
			else if (mode == 1 && version.equals(c.version)) link.reply(61865, result(-2));
			else {
				c.version = version;
				link.reply(61865, result(1));
			}
		});
		// 61606 -> 61607: factory settings (every stored setting back to its default), then a reboot
		h.put(61606, (link, type, data) -> {
			link.cam().settings.clear();
			link.reply(61607, result(0));
			link.cam().reboot(REBOOT_MS);
		});
		// 61604 -> 61605: reboot: the sessions drop, the camera is back after REBOOT_MS
		h.put(61604, (link, type, data) -> {
			link.reply(61605, result(0));
			link.cam().reboot(REBOOT_MS);
		});
		// 61872 -> 61873: back up the settings; 61874 -> 61875: restore them (result -1 without a backup)
		h.put(61872, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			Map<String, Object> copy = copy(s);
			copy.remove("maint.backup");
			s.put("maint.backup", copy);
			link.reply(61873, result(0));
		});
		h.put(61874, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			@SuppressWarnings("unchecked")
			Map<String, Object> copy = (Map<String, Object>) s.get("maint.backup");
			if (copy != null) {
				s.keySet().removeIf(k -> !k.equals("maint.backup"));
				s.putAll(copy(copy));
			}
			link.reply(61875, result(copy != null ? 0 : -1));
		});
		// 61509 -> 61510: the SMTP settings (404 bytes, MAIL_REPLY); 61511 (MAIL, 532 bytes) -> 61512 int 0
		h.put(61509, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			byte[] r = new byte[404];
			for (int i = 0; i < MAIL.length; i++) put(r, MAIL_REPLY[i][0], MAIL_REPLY[i][1], s.get("mail." + MAIL[i][0]));
			link.reply(61510, r);
		});
		h.put(61511, (link, type, data) -> {
			store(link.cam().settings, "mail.", MAIL, data);
			link.reply(61512, result(0));
		});
		// 61754 -> 61755: int 1 when the test mail went out; else int 0 and text[512] the error
		h.put(61754, (link, type, data) -> {
			CamState c = link.cam();
			Thread t = new Thread(() -> {
				String error = sendTestMail(c);
				byte[] r = new byte[516];
				LittleEndian.putInt(r, 0, error == null ? 1 : 0);
				if (error != null) LittleEndian.putText(r, 4, error, 511);
				try {
					link.reply(61755, r);
				} catch (IOException e) {
					// the session is gone
				}
			}, "Test mail " + c.uid);
			t.setDaemon(true);
			t.start();
		});
		// 61513 -> 61514: the FTP settings (268 bytes, FTP); 61515 (the same layout) -> 61516 int 0.
		// enable as the camera keeps it: 0 uploads, 1 off (the default).
		h.put(61513, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			byte[] r = new byte[268];
			for (Object[] f : FTP) put(r, (int) f[1], (int) f[2], s.get("ftp." + f[0]));
			if (!s.containsKey("ftp.enable")) LittleEndian.putInt(r, 0, 1);
			link.reply(61514, r);
		});
		h.put(61515, (link, type, data) -> {
			store(link.cam().settings, "ftp.", FTP, data);
			link.reply(61516, result(0));
		});
	}

	private static byte[] result(int v) {
		byte[] r = new byte[4];
		LittleEndian.putInt(r, 0, v);
		return r;
	}

	/** A copy of settings whose arrays (other groups' byte[] / int[] values) are copies too. */
	private static Map<String, Object> copy(Map<String, Object> s) {
		Map<String, Object> r = new HashMap<>();
		for (Map.Entry<String, Object> e : s.entrySet()) {
			Object v = e.getValue();
			if (v instanceof byte[]) v = ((byte[]) v).clone();
			else if (v instanceof int[]) v = ((int[]) v).clone();
			r.put(e.getKey(), v);
		}
		return r;
	}

	/** The firmware package a camera runs: after its model. */
	static String packageOf(CamState c) {
		return "IPC" + c.model;
	}

	private static void store(Map<String, Object> s, String prefix, Object[][] fields, byte[] data) {
		for (Object[] f : fields) {
			int off = (int) f[1], n = (int) f[2];
			s.put(prefix + f[0], n == 0 ? LittleEndian.getInt(data, off) : LittleEndian.getText(data, off, n));
		}
	}

	private static void put(byte[] r, int off, int n, Object v) {
		if (v == null) return;
		if (n == 0) LittleEndian.putInt(r, off, (int) v);
		else LittleEndian.putText(r, off, (String) v, n - 1);
	}

	/**
	 * Fetches a firmware image (as FirmwareServer serves it: the first line "FIRMWARE package version")
	 * and gives its version, or null when it can't be had or is for another package.
	 */
	private static String fetchFirmware(String url, String pkg) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			if (con.getResponseCode() != 200) return null;
			try (InputStream in = con.getInputStream()) {
				String[] head = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n", 2)[0].trim().split(" ");
				return head.length == 3 && head[0].equals("FIRMWARE") && head[1].equals(pkg) ? head[2] : null;
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/** Sends the test mail through the SMTP server of the settings; null when sent, else the error. */
	private static String sendTestMail(CamState c) {
		Map<String, Object> s = c.settings;
		String server = (String) s.getOrDefault("mail.server", ""), user = (String) s.getOrDefault("mail.user", "");
		String box = (String) s.getOrDefault("mail.box", ""), from = box.isEmpty() ? user : box;
		int port = (int) s.getOrDefault("mail.port", 0);
		List<String> to = new ArrayList<>();
		for (String k : new String[] { "mail.to1", "mail.to2", "mail.to3" }) {
			String a = (String) s.getOrDefault(k, "");
			if (!a.isEmpty()) to.add(a);
		}
		if (server.isEmpty() || port <= 0) return "SMTP server not set";
		if (from.isEmpty()) return "Mail account not set";
		if (to.isEmpty()) return "No receiver set";
		Properties p = new Properties();
		p.put("mail.smtp.host", server);
		p.put("mail.smtp.port", String.valueOf(port));
		p.put("mail.smtp.auth", String.valueOf((int) s.getOrDefault("mail.auth", 0) == 1));
		p.put("mail.smtp.ssl.enable", String.valueOf((int) s.getOrDefault("mail.ssl", 0) == 1));
		p.put("mail.smtp.connectiontimeout", "5000");
		p.put("mail.smtp.timeout", "5000");
		final String pwd = (String) s.getOrDefault("mail.password", "");
		final String login = user.isEmpty() ? from : user;
		Session session = Session.getInstance(p, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(login, pwd);
			}
		});
		try {
			MimeMessage m = new MimeMessage(session);
			m.setFrom(new InternetAddress(from));
			for (String a : to) m.addRecipient(Message.RecipientType.TO, new InternetAddress(a));
			m.setSubject("Test mail from camera " + c.name);
			m.setText("This is a test mail of camera " + c.uid + ": its alarm e-mails reach you.");
			Transport.send(m);
			return null;
		} catch (Exception e) {
			String msg = e.getMessage() == null ? e.toString() : e.getMessage();
			return msg.split("[;\n]")[0];
		}
	}
}
