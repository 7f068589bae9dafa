// Part of the camera stand-in (plays IP cameras on loopback): a group of IOCtrl message handlers.
package standin;

import java.io.IOException;
import java.util.Map;

/**
 * To add a group for your screens' messages: write a class in package standin that implements
 * this (e.g. standin/HomeMessages.java), put each request type with its handler into the map in
 * register(), and add the line "new HomeMessages()," to CameraStandIn.GROUPS.
 * <p>
 * A handler gets the link (the app's session with one camera), the type and the request bytes
 * (layouts in com.tutk.IOTC.AVIOCTRLDEFs, or as the app builds them). It runs on the link's
 * thread; start a thread of your own for anything slow or delayed. On the link:
 * <ul>
 * <li>link.cam(): the camera's CamState: uid, password, model, version, name, wifiSsid,
 * online, settings (a map for your group's values, keys prefixed with the group's topic),
 * dropSessions() and reboot(ms);</li>
 * <li>link.reply(type, bytes): an IOCtrl reply (or notice) to the app;</li>
 * <li>link.sendRdt(bytes), link.sendRdtFile(file): bytes on the stream the app reads with RDT_Read;</li>
 * <li>the SD card: link.cam().sdFile("/mnt/sd/video/...") is the file on disk, cam.sdDir the card's
 * folder (video/DAY/*.avi, picture/DAY/*.jpg), sdUsedMB() and sdTotalMB its size.</li>
 * </ul>
 * LittleEndian reads and writes little-endian ints and zero-padded texts. Keep state in CamState, not in
 * the group. Types without a handler are logged to stderr and dropped.
 */
public interface MessageGroup {
	interface Handler {
		void handle(Link link, int type, byte[] data) throws IOException;
	}

	void register(Map<Integer, Handler> handlers);
}
