// Stands in for the app's internet servers, on loopback: the account server (ELSClient, port 80, see
// AccountServer), the push server (BabyMonitorApp.jpush*, port 9999) and the mail server (GreenMail SMTP,
// port 25). The host names the app uses reach 127.0.0.1 through the JVM hosts file stubs/hosts
// (-Djdk.net.hosts.file=stubs/hosts); the push server's base comes from -Dpush.server=http://127.0.0.1:9999.
package standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The servers' state lives in JDK collections under the system property key "standin.servers", so that
 * a second copy of this class (another class loader in the same JVM, e.g. a test sandbox) sees the same
 * state and does not bind the ports again.
 */
public class ServerStandIns {
	public static final int HTTP_PORT = 80, PUSH_PORT = 9999, SMTP_PORT = 25;
	private static final String KEY = "standin.servers";

	/**
	 * The paths of the HTTP server on 127.0.0.1:80 (prefix -> handler). Another stand-in served on that
	 * server (e.g. the firmware update server, /Firmware/HISI/release.php) adds its own line here.
	 */
	static Map<String, HttpHandler> httpPaths() {
		Map<String, HttpHandler> m = new LinkedHashMap<>();
		m.put("/ibcam/", new AccountServer());
		m.put("/Firmware/", new FirmwareServer());
		return m;
	}

	/** Starts the servers once per JVM; later calls (from any class loader) do nothing. */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) != null) return;
			Map<String, Object> state = new ConcurrentHashMap<>();
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
				for (Map.Entry<String, HttpHandler> e : httpPaths().entrySet()) http.createContext(e.getKey(), e.getValue());
				HttpServer push = HttpServer.create(new InetSocketAddress("127.0.0.1", PUSH_PORT), 50);
				push.createContext("/func/", ServerStandIns::push);
				GreenMail mail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
						.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
				mail.start();
				http.start();
				push.start();
				state.put("mails", (Supplier<List<String>>) () -> {
					List<String> out = new ArrayList<>();
					for (MimeMessage msg : mail.getReceivedMessages()) out.add(text(msg));
					return out;
				});
			} catch (IOException e) {
				throw new IllegalStateException("stand-in servers: " + e, e);
			}
			System.getProperties().put(KEY, state);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T state(String name, Supplier<T> initial) {
		Map<String, Object> state = (Map<String, Object>) System.getProperties().get(KEY);
		return (T) state.computeIfAbsent(name, k -> initial.get());
	}

	/** The UIDs the push server keeps for a registration id. */
	public static Set<String> pushBindings(String regid) {
		Map<String, Set<String>> push = state("push", ConcurrentHashMap::new);
		synchronized (push) {
			Set<String> uids = push.get(regid);
			return uids == null ? Collections.<String>emptySet() : new TreeSet<>(uids);
		}
	}

	/** The mails the SMTP server received, oldest first, each as "From: ..\nTo: ..\nSubject: ..\n\nbody". */
	public static List<String> mails() {
		Supplier<List<String>> mails = state("mails", null);
		return mails.get();
	}

	private static String text(MimeMessage m) {
		try {
			return "From: " + m.getFrom()[0] + "\nTo: " + m.getAllRecipients()[0] + "\nSubject: " + m.getSubject()
					+ "\n\n" + String.valueOf(m.getContent()).replace("\r\n", "\n");
		} catch (Exception e) {
			return "unreadable mail: " + e;
		}
	}

	/** Push server: bind.php / unbind.php (regid, package, uid) and update.php (regid, package, uids). */
	private static void push(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String regid = q.get("regid"), op = ex.getRequestURI().getPath();
		if (regid == null || regid.isEmpty() || q.get("package") == null) {
			reply(ex, 400, "{\"code\":400}");
			return;
		}
		Map<String, Set<String>> push = state("push", ConcurrentHashMap::new);
		Set<String> uids;
		synchronized (push) {
			uids = push.computeIfAbsent(regid, k -> new TreeSet<>());
			if (op.equals("/func/bind.php") && q.get("uid") != null) {
				uids.add(q.get("uid"));
			} else if (op.equals("/func/unbind.php") && q.get("uid") != null) {
				uids.remove(q.get("uid"));
			} else if (op.equals("/func/update.php") && q.get("uids") != null) {
				uids.clear();
				for (String u : q.get("uids").split(",")) if (!u.isEmpty()) uids.add(u);
			} else {
				reply(ex, 404, "{\"code\":404}");
				return;
			}
		}
		reply(ex, 200, "{\"code\":200,\"uids\":" + AccountServer.q(String.join(",", uids)) + "}");
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** Runs the servers (the README's command) until stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Account server on 127.0.0.1:" + HTTP_PORT + ", push server on 127.0.0.1:" + PUSH_PORT
				+ ", SMTP (GreenMail) on 127.0.0.1:" + SMTP_PORT);
		Thread.currentThread().join();
	}
}
