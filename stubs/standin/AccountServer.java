// Stands in for the account server (http://api.vendor.example, the app's ELSClient): accounts, their
// passwords, reset codes (sent by mail through the SMTP server) and the cameras bound to each account.
package standin;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A request is a POST of multipart/form-data whose part "data" holds Base64 of a flat JSON object of
 * strings; the answer is JSON {"code": n, ...}: 200 done, 402 already there (account, binding), 405
 * unknown account or wrong password, 406 wrong reset code, 400 bad request, 404 unknown path or camera.
 */
class AccountServer implements HttpHandler {
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> in;
		try {
			in = parse(new String(Base64.getDecoder().decode(part(ex, "data").trim()), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			ServerStandIns.reply(ex, 400, "{\"code\":400}");
			return;
		}
		String out;
		synchronized (AccountServer.class) {
			out = answer(ex.getRequestURI().getPath(), in);
		}
		ServerStandIns.reply(ex, 200, out);
	}

	static Map<String, String> accounts() {
		return ServerStandIns.state("accounts", ConcurrentHashMap::new);
	}

	/** The cameras bound to an account: uid -> {alias, password, model}. */
	static Map<String, String[]> devices(String user) {
		Map<String, Map<String, String[]>> all = ServerStandIns.state("devices", ConcurrentHashMap::new);
		return all.computeIfAbsent(user, k -> new LinkedHashMap<>());
	}

	private static String answer(String path, Map<String, String> in) {
		Map<String, String> accounts = accounts();
		Map<String, String> codes = ServerStandIns.state("codes", ConcurrentHashMap::new);
		String user = in.get("usrname");
		if (user == null) return "{\"code\":400}";
		String pwd = accounts.get(user);
		switch (path) {
		case "/ibcam/User/register":
			if (pwd != null) return code(402);
			if (in.get("password") == null || in.get("password").isEmpty()) return code(400);
			accounts.put(user, in.get("password"));
			return code(200);
		case "/ibcam/User/login":
			if (pwd == null || !pwd.equals(in.get("password"))) return code(405);
			StringBuilder b = new StringBuilder("{\"code\":200,\"device\":[");
			for (Map.Entry<String, String[]> d : devices(user).entrySet()) {
				if (b.charAt(b.length() - 1) == '}') b.append(',');
				b.append("{\"uid\":").append(q(d.getKey())).append(",\"alias\":").append(q(d.getValue()[0]))
						.append(",\"password\":").append(q(d.getValue()[1])).append(",\"model\":").append(q(d.getValue()[2])).append('}');
			}
			return b.append("]}").toString();
		case "/ibcam/User/forgetpassword":
			if (pwd == null) return code(405);
			String c = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(user, c);
			GreenMailUtil.sendTextEmail(user, "noreply@vendor.example", "Password reset code",
					"Your verification code is " + c,
					new ServerSetup(ServerStandIns.SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			return code(200);
		case "/ibcam/User/resetPassword":
			String np = in.get("newpassword");
			if (pwd == null) return code(405);
			if (np == null || np.isEmpty()) return code(400);
			if (in.containsKey("code")) {
				if (!in.get("code").equals(codes.get(user))) return code(406);
				codes.remove(user);
			} else if (!pwd.equals(in.get("oldpassword"))) {
				return code(405);
			}
			accounts.put(user, np);
			return code(200);
		case "/ibcam/Device/registerMapping":
			if (pwd == null) return code(405);
			String uid = in.get("uid");
			if (uid == null || uid.isEmpty()) return code(400);
			String[] was = devices(user).put(uid, new String[] { in.get("alias"), in.get("password"), in.get("model") });
			return code(was == null ? 200 : 402);
		case "/ibcam/Device/unRegisterMapping":
			if (pwd == null) return code(405);
			return code(devices(user).remove(in.get("uid")) == null ? 404 : 200);
		default:
			return code(404);
		}
	}

	private static String code(int c) {
		return "{\"code\":" + c + "}";
	}

	/** The content of the multipart/form-data part with this name. */
	private static String part(HttpExchange ex, String name) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String p : body.split(java.util.regex.Pattern.quote(boundary))) {
			int h = p.indexOf("\r\n\r\n");
			if (h > 0 && p.substring(0, h).contains("name=\"" + name + "\"")) {
				String v = p.substring(h + 4);
				return v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
			}
		}
		throw new IllegalArgumentException("no part " + name);
	}

	/** A flat JSON object of string values, as ELSClient.JSONEncoder writes it. */
	static Map<String, String> parse(String json) {
		Map<String, String> m = new HashMap<>();
		int[] i = { json.indexOf('{') + 1 };
		while (true) {
			while (i[0] < json.length() && " \t\r\n,".indexOf(json.charAt(i[0])) >= 0) i[0]++;
			if (i[0] >= json.length() || json.charAt(i[0]) == '}') return m;
			String k = string(json, i);
			i[0] = json.indexOf(':', i[0]) + 1;
			while (json.charAt(i[0]) == ' ') i[0]++;
			m.put(k, string(json, i));
		}
	}

	private static String string(String s, int[] i) {
		if (s.charAt(i[0]) != '"') throw new IllegalArgumentException("string expected at " + i[0]);
		StringBuilder b = new StringBuilder();
		for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
			char c = s.charAt(i[0]);
			if (c == '\\') {
				c = s.charAt(++i[0]);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
					i[0] += 4;
				} else {
					c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
			}
			b.append(c);
		}
		i[0]++;
		return b.toString();
	}

	/** A JSON string literal. */
	static String q(String s) {
		if (s == null) return "null";
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
