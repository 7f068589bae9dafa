// Part of the camera stand-in: the camera's SD card (its folder CamState.sdDir): listing pages,
// deleting recordings and pictures, and sending a file over RDT.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EventMessages implements MessageGroup {
	/** Names in one listing page. */
	static final int PAGE = 10;

	@Override
	public void register(Map<Integer, Handler> h) {
		// 61934 -> 61935: text[128] directory, int page in; int n, then the page's n names joined
		// by ';' (folders end in '/'), sorted, zero-terminated
		h.put(61934, (link, type, data) -> {
			File dir = link.cam().sdFile(LittleEndian.getText(data, 0, 128));
			String[] names = dir.list();
			List<String> page = new ArrayList<>();
			if (names != null) {
				Arrays.sort(names);
				for (int i = LittleEndian.getInt(data, 128) * PAGE; i >= 0 && i < names.length && page.size() < PAGE; i++) {
					page.add(names[i] + (new File(dir, names[i]).isDirectory() ? "/" : ""));
				}
			}
			byte[] text = String.join(";", page).getBytes(StandardCharsets.UTF_8);
			byte[] r = new byte[4 + text.length + 1];
			LittleEndian.putInt(r, 0, page.size());
			System.arraycopy(text, 0, r, 4, text.length);
			link.reply(61935, r);
		});
		// 61730 -> 61731 (recording), 61896 -> 61897 (picture): text[128] file name, found in any
		// day folder; int result 0 deleted, -1 not found
		Handler delete = (link, type, data) -> {
			File f = find(link.cam().sdFile(type == 61730 ? "video" : "picture"), LittleEndian.getText(data, 0, 128));
			byte[] r = new byte[4];
			LittleEndian.putInt(r, 0, f != null && f.delete() ? 0 : -1);
			link.reply(type + 1, r);
		};
		h.put(61730, delete);
		h.put(61896, delete);
		// 61530: the app's notice that it opens an RDT channel; each transfer here is sent whole,
		// so there is nothing to prepare
		h.put(61530, (link, type, data) -> {
		});
		// 61526 -> 61527 (picture), 61728 -> 61729 (recording): text[128] name, text[128]
		// directory; int result 0 / -1, int size; then the file's bytes on the RDT stream
		Handler send = (link, type, data) -> {
			File f = link.cam().sdFile(LittleEndian.getText(data, 128, 128) + "/" + LittleEndian.getText(data, 0, 128));
			byte[] r = new byte[8];
			LittleEndian.putInt(r, 0, f.isFile() ? 0 : -1);
			LittleEndian.putInt(r, 4, f.isFile() ? (int) f.length() : 0);
			link.reply(type + 1, r);
			if (f.isFile()) link.sendRdtFile(f);
		};
		h.put(61526, send);
		h.put(61728, send);
	}

	private static File find(File dir, String name) {
		File[] files = dir.listFiles();
		if (files == null || name.isEmpty()) return null;
		for (File f : files) {
			File found = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
			if (found != null) return found;
		}
		return null;
	}
}
