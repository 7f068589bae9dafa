// Part of the camera stand-in: device info, push-server address, stream quality and supported streams.
package standin;

import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ;

import java.util.Map;

public class BasicMessages implements MessageGroup {
	@Override
	public void register(Map<Integer, Handler> h) {
		// 816 -> 817: 0..15 model, 32..35 firmware a.b.c.d as bytes d,c,b,a, 40 SD total MB,
		// 44 SD free MB, 48..55 model, 56..71 firmware text
		h.put(IOTYPE_USER_IPCAM_DEVINFO_REQ, (link, type, data) -> {
			CamState c = link.cam();
			byte[] r = new byte[72];
			LittleEndian.putText(r, 0, c.model, 16);
			String[] v = c.version.split("\\.");
			for (int i = 0; i < Math.min(4, v.length); i++) r[32 + i] = (byte) Integer.parseInt(v[v.length - 1 - i]);
			int used = c.sdUsedMB();
			LittleEndian.putInt(r, 40, c.sdTotalMB);
			LittleEndian.putInt(r, 44, Math.max(0, c.sdTotalMB - used));
			LittleEndian.putText(r, 48, c.model, 8);
			LittleEndian.putText(r, 56, c.version, 16);
			link.reply(IOTYPE_USER_IPCAM_DEVINFO_RESP, r);
		});
		// 61621: text[128] push-server address, stored as "push.server"; no reply
		h.put(61621, (link, type, data) -> link.cam().settings.put("push.server", LittleEndian.getText(data, 0, 128)));
		// 802 -> 803: int channel, byte quality (1 best .. 5, 8), byte abr, 2 reserved
		h.put(IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			byte[] r = new byte[8];
			LittleEndian.putInt(r, 0, LittleEndian.getInt(data, 0));
			r[4] = (byte) (int) s.getOrDefault("stream.quality", 2);
			r[5] = (byte) (int) s.getOrDefault("stream.abr", 0);
			link.reply(IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP, r);
		});
		// 800 -> 801: the 803 layout in; int result 0, int channel out
		h.put(IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, (link, type, data) -> {
			Map<String, Object> s = link.cam().settings;
			s.put("stream.quality", (int) data[4]);
			s.put("stream.abr", (int) data[5]);
			byte[] r = new byte[8];
			LittleEndian.putInt(r, 4, LittleEndian.getInt(data, 0));
			link.reply(801, r);
		});
		// 808 -> 809: int n, n x (short channel, short index): the one stream of AV channel 0
		h.put(808, (link, type, data) -> {
			byte[] r = new byte[8];
			LittleEndian.putInt(r, 0, 1);
			link.reply(809, r);
		});
	}
}
