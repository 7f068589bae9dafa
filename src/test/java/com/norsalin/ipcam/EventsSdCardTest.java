/*
 * Tests browsing a camera's SD card through the app and downloading its files. setUp calls
 * StandIns.cameras() and grants storage writes, and tearDown calls StandIns.disconnectAll. Each
 * CamState exposes its card as local folders through sdFile, so the expected listings come from
 * those same folders through sorted and dirs. loadCameras saves and reloads the camera list,
 * online also waits for the first camera to report "online", and waitNames polls a ListView
 * because replies arrive asynchronously. The tests cover the event camera list, folder paging,
 * switching file types, deletion, photo and video downloads, and the RDT channel (mRID of -1 when
 * closed) after failures or early exits.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norsalin.ipcam.mycamera.MyCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.CamState;

/** The cameras' SD cards browsed, files deleted, photos and videos downloaded. */
@RunWith(AppTestRunner.class)
public class EventsSdCardTest {
	/**
	 * SD's camera serves browsing and deletion, DL's serves downloads; EventsLocalFilesTest reuses
	 * DL.
	 */
	static final String SD = "EVENTSD1000000000001", DL = "EVENTDL1000000000002";
	private BabyMonitorApp app;

	@Before
	public void setUp() {
		// Called at the start of every test; tests call StandIns.cameras() again to reach a
		// camera's CamState.
		StandIns.cameras();
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		StandIns.disconnectAll(app);
	}

	/** The cameras as the home screen keeps them: saved, then loaded (and connected). */
	static void loadCameras(BabyMonitorApp app, String... uidNamePassword) {
		// Arguments come as triples of uid, name, password; a length that is not a multiple of
		// three throws ArrayIndexOutOfBoundsException on the last, partial triple.
		for (int i = 0; i < uidNamePassword.length; i += 3) {
			// MyCamera takes the name before the uid, the reverse of the triple's order, and every
			// camera gets the user "admin".
			MyCamera c = new MyCamera(uidNamePassword[i + 1], uidNamePassword[i], "admin", uidNamePassword[i + 2], app);
			c.mModel = "610";
			app.cameraList.add(c);
		}
		app.saveCamInfo();
		app.loadCamInfo();
	}

	private MyCamera online(String uid, String name, String password) {
		loadCameras(app, uid, name, password);
		// The download screens use app.myCamera, so the first loaded camera is made current before
		// waiting up to ten seconds for it to come online.
		app.myCamera = app.cameraList.get(0);
		assertTrue(TestSupport.waitFor(() -> app.myCamera.exportStatus().equals("online"), 10000));
		return app.myCamera;
	}

	static View row(android.widget.AdapterView<?> list, int position) {
		// Passing a null convertView builds a new row, so it shows the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> r = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list, so waitNames can poll before the screen has built
		// its adapter.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			r.add((String) a.getItem(i));
		}
		return r;
	}

	/**
	 * Sorts the entry names as strings and keeps [from, min(to, size)); e.g. 12 files with from 10
	 * and to 20 gives entries 10 and 11. from must not exceed the count, and dir.list() gives null
	 * for a path that is no folder.
	 */
	private static List<String> sorted(File dir, int from, int to) {
		List<String> r = new ArrayList<String>(Arrays.asList(dir.list()));
		java.util.Collections.sort(r);
		return r.subList(from, Math.min(to, r.size()));
	}

	private static boolean waitNames(ListView list, List<String> expected) {
		return TestSupport.waitFor(() -> names(list).equals(expected), 5000);
	}

	/**
	 * Folder names get a trailing "/", the form the SD browser lists them in; 99 is only an upper
	 * bound for the sublist.
	 */
	private static List<String> dirs(File dir) {
		List<String> r = new ArrayList<String>();
		for (String d : sorted(dir, 0, 99)) {
			r.add(d + "/");
		}
		return r;
	}

	@Test
	public void camerasWithStatusThenSdCardFoldersPagesAndTypes() throws Exception {
		CamState cam = StandIns.cameras().camera(SD);
		File videos = cam.sdFile("/mnt/sd/video/");
		// Picks the second folder in sorted order, which the browser shows at position 1.
		String day = sorted(videos, 1, 2).get(0);
		// Twelve more recordings, named _230010 to _230021, ensure the day fills a page of ten and
		// spills onto a second; the empty third page below shows it holds at most twenty.
		for (int i = 10; i < 22; i++) {
			new FileOutputStream(new File(videos, day + "/" + day + "_2300" + i + ".avi")).close();
		}
		// DL gets a wrong password so its row settles on "password wrong" while SD's settles on
		// "online".
		loadCameras(app, SD, "Porch", "evpass01", DL, "Baby room", "not-the-password");
		ActivityController<EventListActivity> eventList = Robolectric.buildActivity(EventListActivity.class).setup();
		EventListActivity events = eventList.get();
		ListView cams = events.findViewById(R.id.lstEventList);
		// Both statuses arrive only as each connection completes, so the rows are polled for up to
		// ten seconds.
		assertTrue(TestSupport.waitFor(() -> text(row(cams, 0), R.id.bm_caream_stutas).equals("online")
				&& text(row(cams, 1), R.id.bm_caream_stutas).equals("password wrong"), 10000));
		assertEquals("Porch", text(row(cams, 0), R.id.bm_caream_name));
		assertEquals(SD, text(row(cams, 0), R.id.bm_caream_uid));

		// Tapping row 0 opens the SD browser with "dev_uid" set to SD and makes that camera
		// app.myCamera.
		cams.performItemClick(null, 0, 0);
		Intent open = shadowOf(events).getNextStartedActivity();
		assertEquals(SD, open.getStringExtra("dev_uid"));
		assertSame(app.cameraList.get(0), app.myCamera);
		eventList.pause().stop().destroy();
		// After the list screen is destroyed no camera still has it registered, so every
		// unregister returns false.
		for (MyCamera c : app.cameraList) {
			assertFalse(c.unregisterIOTCListener(events));
		}
		EventListDetailActivity3 sd = Robolectric.buildActivity(EventListDetailActivity3.class, open).setup().get();
		ListView list = sd.findViewById(R.id.list);
		assertTrue(waitNames(list, dirs(videos)));

		list.performItemClick(null, 1, 1);
		assertEquals("/mnt/sd/video/" + day + "/", text(sd.getWindow().getDecorView(), R.id.dir));
		File dayDir = new File(videos, day);
		assertTrue(waitNames(list, sorted(dayDir, 0, 10)));
		// The page index is 0-based: one "next" shows "1" and lists sorted entries 10 to 19.
		TestSupport.click(sd, R.string.events_next);
		assertEquals("1", text(sd.getWindow().getDecorView(), R.id.index));
		assertTrue(waitNames(list, sorted(dayDir, 10, 20)));
		TestSupport.click(sd, R.string.events_next);
		// The third page is empty, so a warn_no_files toast appears and the list is cleared;
		// "prev" brings page two back.
		assertTrue(TestSupport.waitFor(() -> sd.getString(R.string.warn_no_files).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, list.getAdapter().getCount());
		TestSupport.click(sd, R.string.events_prev);
		assertTrue(waitNames(list, sorted(dayDir, 10, 20)));

		// Position 0 on page two is the day's eleventh file, sorted index 10; the player gets its
		// name and folder path.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(sd).getNextStartedActivity();
		assertEquals(ABC_RDT_VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(sorted(dayDir, 10, 11).get(0), play.getStringExtra("name"));
		assertEquals("/mnt/sd/video/" + day + "/", play.getStringExtra("path"));

		// "Up" returns to the parent folder and its folder listing.
		TestSupport.click(sd, R.string.events_up);
		assertEquals("/mnt/sd/video/", text(sd.getWindow().getDecorView(), R.id.dir));
		assertTrue(waitNames(list, dirs(videos)));

		TestSupport.click(sd, R.string.file_type);
		// Item 1 of the file-type dialog selects photos, so the listing switches to
		// /mnt/sd/picture/.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(sd.getString(R.string.title_tfcard_photos), text(sd.getWindow().getDecorView(), R.id.textview_tfcard_media_type));
		File pictures = cam.sdFile("/mnt/sd/picture/");
		assertTrue(waitNames(list, dirs(pictures)));
		list.performItemClick(null, 1, 1);
		String picDay = sorted(pictures, 1, 2).get(0);
		assertTrue(waitNames(list, sorted(new File(pictures, picDay), 0, 10)));
		list.performItemClick(null, 1, 1);
		Intent show = shadowOf(sd).getNextStartedActivity();
		assertEquals(ImageViewActivity1.class.getName(), show.getComponent().getClassName());
		// The photo's name travels as bytes in "ImageName", with its folder in "absolutePath".
		assertEquals(names(list).get(1), new String(show.getByteArrayExtra("ImageName")));
		assertEquals("/mnt/sd/picture/" + picDay + "/", show.getStringExtra("absolutePath"));
	}

	@Test
	public void deletedRecordingAndPictureAreGoneFromTheCard() {
		CamState cam = StandIns.cameras().camera(SD);
		online(SD, "Porch", "evpass01");
		// Built without extras, so it browses app.myCamera, which online has just set.
		EventListDetailActivity3 sd = Robolectric.buildActivity(EventListDetailActivity3.class).setup().get();
		ListView list = sd.findViewById(R.id.list);
		// Each pass deletes the first file of the first day folder, videos first, then photos
		// after switching type through the dialog.
		for (String type : new String[] { "video", "picture" }) {
			if (type.equals("picture")) {
				TestSupport.click(sd, R.string.file_type);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			}
			File root = cam.sdFile("/mnt/sd/" + type + "/");
			assertTrue(waitNames(list, dirs(root)));
			list.performItemClick(null, 0, 0);
			File day = new File(root, sorted(root, 0, 1).get(0));
			List<String> before = sorted(day, 0, 10);
			assertTrue(waitNames(list, before));
			// The row's delete button removes the file from the list and from the card, and a
			// dialog titled "Delete Succeeded" follows.
			row(list, 0).findViewById(R.id.imageview_tfcard_delete).performClick();
			assertTrue(waitNames(list, before.subList(1, before.size())));
			assertFalse(new File(day, before.get(0)).exists());
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(TestSupport.waitFor(() -> "Delete Succeeded".equals(shadowOf(done).getTitle()), 5000));
			done.dismiss();
		}
	}

	@Test
	public void sdPhotoIsDownloadedShownAndShownAgainFromTheLocalCopy() throws Exception {
		CamState cam = StandIns.cameras().camera(DL);
		online(DL, "Baby room", "evpass02");
		File pictures = cam.sdFile("/mnt/sd/picture/");
		String day = sorted(pictures, 0, 1).get(0);
		// The second photo of the first picture day is downloaded.
		String name = sorted(new File(pictures, day), 1, 2).get(0);
		Intent intent = new Intent(app, ImageViewActivity1.class).putExtra("ImageName", name.getBytes())
				.putExtra("absolutePath", "/mnt/sd/picture/" + day + "/");
		ImageViewActivity1 first = Robolectric.buildActivity(ImageViewActivity1.class, intent).setup().get();
		ProgressBar pb = first.findViewById(R.id.pb1805051023);
		// The progress bar going away marks the end of the download.
		assertTrue(TestSupport.waitFor(() -> pb.getVisibility() == View.GONE, 8000));
		File local = new File(Environment.getExternalStorageDirectory(), "NorsalinIPCam/Download/CameraPicture/" + name);
		// The local copy in the download folder must equal the card's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(pictures, day + "/" + name).toPath()), Files.readAllBytes(local.toPath()));
		assertEquals(local.getAbsolutePath(), shown(first.findViewById(R.id.iv1805051019)));

		// With the camera disconnected, a second opening must still show the photo, now from the
		// local copy in another ImageView.
		app.myCamera.disconnect();
		ImageViewActivity1 again = Robolectric.buildActivity(ImageViewActivity1.class, intent).setup().get();
		assertEquals(local.getAbsolutePath(), shown(again.findViewById(R.id.event_img)));
	}

	/** A photo over 1.1 MB cut short by a lost session is not kept; opened again, it comes whole. */
	@Test
	public void bigPhotoCutShortIsNotKeptAndComesWholeNextTime() throws Exception {
		CamState cam = StandIns.cameras().camera(DL);
		File day = new File(cam.sdFile("/mnt/sd/picture/"), sorted(cam.sdFile("/mnt/sd/picture/"), 0, 1).get(0));
		File big = new File(day, day.getName() + "_235959.jpg");
		// Arrays.copyOf pads the first photo with zero bytes up to 1200 KiB (1,228,800 bytes),
		// over the 1.1 MB in the test's description.
		Files.write(big.toPath(), Arrays.copyOf(Files.readAllBytes(new File(day, sorted(day, 0, 1).get(0)).toPath()), 1200 * 1024));
		try {
			online(DL, "Baby room", "evpass02");
			Intent intent = new Intent(app, ImageViewActivity1.class).putExtra("ImageName", big.getName().getBytes())
					.putExtra("absolutePath", "/mnt/sd/picture/" + day.getName() + "/");
			File local = new File(Environment.getExternalStorageDirectory(), "NorsalinIPCam/Download/CameraPicture/" + big.getName());
			// Set to 500 KiB to cut the transfer part way; the wait below expects it back at -1
			// and the channel closed.
			cam.rdtCutAt = 500 * 1024;
			ActivityController<ImageViewActivity1> cut = Robolectric.buildActivity(ImageViewActivity1.class, intent).setup();
			assertTrue(TestSupport.waitFor(() -> cam.rdtCutAt == -1 && app.myCamera.mRID == -1, 8000));
			assertFalse(local.exists());
			cut.pause().stop().destroy();

			// The session must come back online before the same photo is opened again.
			assertTrue(TestSupport.waitFor(() -> app.myCamera.exportStatus().equals("online"), 10000));
			ImageViewActivity1 again = Robolectric.buildActivity(ImageViewActivity1.class, intent).setup().get();
			ProgressBar pb = again.findViewById(R.id.pb1805051023);
			assertTrue(TestSupport.waitFor(() -> pb.getVisibility() == View.GONE, 8000));
			assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(local.toPath()));
		} finally {
			// The padded file is removed even on failure, so it does not change the sorted
			// listings other tests rely on.
			big.delete();
		}
	}

	private static String shown(ImageView iv) {
		// Gives the file path the shown bitmap was decoded from.
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/** The player as the system recreates it after it asked for landscape. */
	private static ActivityController<ABC_RDT_VideoPlayerActivity> landscape(Intent intent) {
		ActivityController<ABC_RDT_VideoPlayerActivity> c = Robolectric.buildActivity(ABC_RDT_VideoPlayerActivity.class, intent);
		// Landscape is requested before setup, so setup runs the instance that already has the
		// orientation it asks for.
		c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return c.setup();
	}

	@Test
	public void sdVideoIsDownloadedWithProgressAndPlayed() throws Exception {
		CamState cam = StandIns.cameras().camera(DL);
		online(DL, "Baby room", "evpass02");
		File videos = cam.sdFile("/mnt/sd/video/");
		String day = sorted(videos, 0, 1).get(0);
		File file = new File(videos, day + "/" + sorted(new File(videos, day), 0, 1).get(0));
		Intent intent = new Intent(app, ABC_RDT_VideoPlayerActivity.class).putExtra("name", file.getName())
				.putExtra("path", "/mnt/sd/video/" + day + "/");
		ABC_RDT_VideoPlayerActivity portrait = Robolectric.buildActivity(ABC_RDT_VideoPlayerActivity.class, intent).setup().get();
		// Opened in portrait, the player only asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());

		ABC_RDT_VideoPlayerActivity player = landscape(intent).get();
		VideoView vv = player.findViewById(R.id.vv1805071455);
		TextView size = player.findViewById(R.id.tv1805071045);
		// Sizes are shown in MB with two decimals; e.g. 1,572,864 bytes gives "1.50", so a
		// finished download reads "1.50/1.50 MB".
		String mb = new DecimalFormat("##0.00").format(file.length() / 1024.0 / 1024);
		assertTrue(TestSupport.waitFor(() -> vv.getVisibility() == View.VISIBLE && size.getText().toString().equals(mb + "/" + mb + " MB"), 8000));
		// The rate must look like "123.45 kb/s".
		assertTrue(((TextView) player.findViewById(R.id.tv1805071036)).getText().toString().matches("\\d+\\.\\d\\d kb/s"));
		assertEquals(100, ((ProgressBar) player.findViewById(R.id.pb1805071136)).getProgress());
		File local = new File(Environment.getExternalStorageDirectory(), "NorsalinIPCam/Download/CameraVideo/" + file.getName());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(local.toPath()));
		ShadowVideoView shadow = shadowOf(vv);
		// Playback uses the downloaded local copy, not the card's file.
		assertEquals(local.getAbsolutePath(), new File(shadow.getVideoURIString()).getAbsolutePath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	/** An empty recording is refused with a warning and its RDT channel is closed. */
	@Test
	public void emptyRecordingIsRefusedAndItsChannelClosed() throws Exception {
		// A zero-length recording in a new folder 20200101; the finally removes both the file and
		// the folder.
		File empty = StandIns.cameras().camera(DL).sdFile("/mnt/sd/video/20200101/20200101_000000.avi");
		empty.getParentFile().mkdirs();
		empty.createNewFile();
		try {
			online(DL, "Baby room", "evpass02");
			Intent intent = new Intent(app, ABC_RDT_VideoPlayerActivity.class).putExtra("name", empty.getName())
					.putExtra("path", "/mnt/sd/video/20200101/");
			landscape(intent);
			// The player must both warn about the zero length and close its channel.
			assertTrue(TestSupport.waitFor(() -> app.getString(R.string.warn_file_length_0).equals(ShadowToast.getTextOfLatestToast())
					&& app.myCamera.mRID == -1, 8000));
		} finally {
			empty.delete();
			empty.getParentFile().delete();
		}
	}

	/** A download screen left before the camera's size reply closes its RDT channel. */
	@Test
	public void downloadLeftBeforeTheSizeReplyClosesItsChannel() {
		CamState cam = StandIns.cameras().camera(DL);
		online(DL, "Baby room", "evpass02");
		// hold keeps the camera from answering, so both screens are destroyed while still waiting
		// for the size reply; release in the finally lets it answer again.
		cam.hold();
		try {
			ActivityController<ImageViewActivity1> image = Robolectric.buildActivity(ImageViewActivity1.class, new Intent(app, ImageViewActivity1.class)
					.putExtra("ImageName", "none.jpg".getBytes()).putExtra("absolutePath", "/mnt/sd/picture/")).setup();
			// The image screen opens its channel asynchronously, so the test waits for mRID to be
			// set.
			assertTrue(TestSupport.waitFor(() -> app.myCamera.mRID != -1, 5000));
			image.pause().stop().destroy();
			assertEquals(-1, app.myCamera.mRID);
			ActivityController<ABC_RDT_VideoPlayerActivity> video = landscape(new Intent(app, ABC_RDT_VideoPlayerActivity.class)
					.putExtra("name", "none.avi").putExtra("path", "/mnt/sd/video/"));
			// The video player has its channel open as soon as setup returns, so no wait is needed
			// here.
			assertTrue(app.myCamera.mRID != -1);
			video.pause().stop().destroy();
			assertEquals(-1, app.myCamera.mRID);
		} finally {
			cam.release();
		}
	}

	/** Downloads need a camera that is online, and a name inside the download folder. */
	@Test
	public void downloadsNeedAnOnlineCameraAndANameInsideTheFolder() {
		loadCameras(app, DL, "Baby room", "not-the-password");
		app.myCamera = app.cameraList.get(0);
		// A wrong password leaves the camera in "password wrong", never online.
		assertTrue(TestSupport.waitFor(() -> app.myCamera.exportStatus().equals("password wrong"), 10000));
		Intent intent = new Intent(app, ImageViewActivity1.class).putExtra("ImageName", "none.jpg".getBytes())
				.putExtra("absolutePath", "/mnt/sd/picture/");
		ImageViewActivity1 image = Robolectric.buildActivity(ImageViewActivity1.class, intent).setup().get();
		// The download is refused with warn_camera_not_ready, and no local file is created.
		assertTrue(TestSupport.waitFor(() -> image.getString(R.string.warn_camera_not_ready).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "NorsalinIPCam/Download/CameraPicture/none.jpg").exists());

		// "../escape.jpg" points outside the download folder, so the screen finishes at once.
		intent.putExtra("ImageName", "../escape.jpg".getBytes());
		assertTrue(Robolectric.buildActivity(ImageViewActivity1.class, intent).setup().get().isFinishing());
	}
}
