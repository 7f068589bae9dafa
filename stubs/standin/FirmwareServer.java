// Stands in for the firmware update server (http://updates.example/Firmware/HISI/..., served by
// ServerStandIns on 127.0.0.1:80): the latest release of a firmware package, and the firmware images.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Releases come from the file named by system property "standin.firmware", default stubs/firmware.txt:
 * "package a.b.c.d" a line. GET /Firmware/HISI/release.php?type=package answers the package's newest
 * release (highest build d) as {"version":"d","url":"..."}; the url, /Firmware/HISI/package/a.b.c.d.bin,
 * serves that image, whose first line is "FIRMWARE package a.b.c.d" (what the camera stand-in installs).
 */
public class FirmwareServer implements HttpHandler {
	private static final String BASE = "/Firmware/HISI/";
	private final Map<String, List<String>> releases = new TreeMap<>();

	public FirmwareServer() {
		try {
			for (String line : Files.readAllLines(Path.of(System.getProperty("standin.firmware", "stubs/firmware.txt")))) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 2 && !f[0].startsWith("#")) releases.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f[1]);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static int build(String version) {
		return Integer.parseInt(version.substring(version.lastIndexOf('.') + 1));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals(BASE + "release.php")) {
			String pkg = ServerStandIns.query(ex.getRequestURI().getRawQuery()).get("type");
			List<String> list = pkg == null ? null : releases.get(pkg);
			if (list == null) {
				ServerStandIns.reply(ex, 404, "{\"code\":404,\"error\":\"no firmware for this package\"}");
				return;
			}
			String newest = list.get(0);
			for (String v : list) if (build(v) > build(newest)) newest = v;
			ServerStandIns.reply(ex, 200, "{\"version\":\"" + build(newest) + "\",\"url\":\"http://updates.example" + BASE + pkg + "/"
					+ newest + ".bin\"}");
			return;
		}
		String[] p = path.startsWith(BASE) ? path.substring(BASE.length()).split("/") : new String[0];
		if (p.length == 2 && p[1].endsWith(".bin") && releases.getOrDefault(p[0], List.of()).contains(p[1].replace(".bin", ""))) {
			byte[] image = new byte[4096];
			byte[] head = ("FIRMWARE " + p[0] + " " + p[1].replace(".bin", "") + "\n").getBytes(StandardCharsets.UTF_8);
			System.arraycopy(head, 0, image, 0, head.length);
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, image.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(image);
			}
		} else ServerStandIns.reply(ex, 404, "{\"code\":404}");
	}
}
