/*
 * Tests the screens for files kept on the phone's external storage, in one folder per camera UID
 * under "Baby830" for snapshots and "Baby830Videos" for recordings. save writes small decodable
 * images there, rows reads the record list as a UID-to-name map, drawn reads a grid cell's check
 * drawable, and shared unwraps a chooser into its ACTION_SEND intent. The tests follow the record
 * list into the photo grid, the photo viewer and the video grid, selecting, sharing and deleting
 * files, and check both the screens and the disk.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norsalin.ipcam.mycamera.MyCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The phone's own snapshots and recordings, per camera. */
@RunWith(AppTestRunner.class)
public class EventsLocalFilesTest {
	/**
	 * UID borrows EventsSdCardTest.DL; GONE has saved files but is never added to the app's camera
	 * list.
	 */
	static final String UID = EventsSdCardTest.DL, GONE = "EVENTGONE00000000003";
	private BabyMonitorApp app;

	@Before
	public void setUp() {
		// The list screen takes names from this application's cameraList, so tests add cameras to
		// it before building screens.
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
	}

	/** A file as the live view saves it: a snapshot's PNG, or a recording's run of JPEG frames. */
	private static File save(String folder, String uid, String name) throws Exception {
		// mkdirs's result is not checked, so a folder that already exists is simply reused.
		File dir = new File(Environment.getExternalStorageDirectory(), folder + "/" + uid);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Only the ".png" suffix picks PNG; every other name is JPEG. The screens take times
			// from the file names, e.g. IMG_20250102_153000.png shows as 2025-01-02 15:30:00, so
			// the pixels do not matter.
			frame.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			// An ".mp4" gets a second JPEG frame appended after the first, giving the recording
			// more than one frame.
			if (name.endsWith(".mp4")) {
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return f;
	}

	/**
	 * Rows are keyed by their UID text, so two rows with the same UID would collapse into one
	 * entry; each row view is built fresh through EventsSdCardTest.row.
	 */
	private static Map<String, String> rows(ListView list) {
		Map<String, String> r = new HashMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = EventsSdCardTest.row(list, i);
			r.put(text(row, R.id.events_record_uid), text(row, R.id.events_record_name));
		}
		return r;
	}

	private static int drawn(View cell) {
		// Returns the resource id the check drawable was created from, to compare with
		// events_check_on and events_check_off.
		return shadowOf(((ImageView) cell.findViewById(R.id.events_wall_check)).getDrawable()).getCreatedFromResId();
	}

	private static Intent shared(Intent chooser) {
		// A share must go through a chooser whose EXTRA_INTENT is the ACTION_SEND intent; anything
		// else fails the test here.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void photoFoldersPerCameraThenGridSelectAndDelete() throws Exception {
		// Only UID is in cameraList, so its row shows "Baby room" while GONE's row shows the
		// screen's fallback name.
		app.cameraList.add(new MyCamera("Baby room", UID, "admin", "evpass02", app));
		File a = save("Baby830", UID, "IMG_20250101_090700.png");
		File b = save("Baby830", UID, "IMG_20250102_150100.png");
		File c = save("Baby830", UID, "IMG_20250102_153000.png");
		save("Baby830", GONE, "IMG_20250103_080000.png");
		// A camera folder with no files must give no row: the expected photo map has just two
		// entries.
		new File(Environment.getExternalStorageDirectory(), "Baby830/EVENTEMPTY0000000004").mkdirs();
		// A single recording, for UID only, so the video tab lists one row.
		save("Baby830Videos", UID, "VID_20250102_151000.mp4");

		RecordListActivity records = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		View root = records.getWindow().getDecorView();
		ListView list = records.findViewById(R.id.lstRecordList);
		assertEquals(records.getString(R.string.lookphoto), text(root, R.id.bm_title_text));
		Map<String, String> photos = new HashMap<String, String>();
		photos.put(UID, "Baby room");
		photos.put(GONE, "Norsalin");
		assertEquals(photos, rows(list));
		records.findViewById(R.id.video).performClick();
		assertEquals(records.getString(R.string.lookvideo), text(root, R.id.bm_title_text));
		assertEquals(java.util.Collections.singletonMap(UID, "Baby room"), rows(list));
		records.findViewById(R.id.photo).performClick();
		// The test does not fix the row order, so it finds which position holds UID's row before
		// clicking it.
		int mine = UID.equals(((com.norsalin.ipcam.bean.LocalFileInfo) list.getAdapter().getItem(0)).getDeviceUid()) ? 0 : 1;
		list.performItemClick(null, mine, mine);
		Intent open = shadowOf(records).getNextStartedActivity();
		// The gallery is opened with the camera's own folder, the parent of any of its photos, as
		// "path".
		assertEquals(a.getParent(), open.getStringExtra("path"));

		ActivityController<GridViewGalleryActivity> galleryScreen = Robolectric.buildActivity(GridViewGalleryActivity.class, open).setup();
		GridViewGalleryActivity gallery = galleryScreen.get();
		GridView grid = gallery.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The grid puts the newest photo first: position 0 is c at 15:30.
		assertEquals("2025-01-02 15:30:00", text(EventsSdCardTest.row(grid, 0), R.id.timetv));
		grid.performItemClick(EventsSdCardTest.row(grid, 1), 1, 1);
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), view.getComponent().getClassName());
		// Position 1 is b, at 15:01; the viewer gets that index and b's time.
		assertEquals(1, view.getIntExtra("Index", -1));
		assertEquals("2025-01-02 15:01:00", view.getStringExtra("time"));

		TextView select = gallery.findViewById(R.id.bm_select);
		select.performClick();
		assertEquals(gallery.getString(R.string.cancel), select.getText().toString());
		ViewGroup deleteBar = gallery.findViewById(R.id.delete_layout);
		assertEquals(View.VISIBLE, deleteBar.getVisibility());
		// Checks positions 0 (c, 15:30) and 2 (a, 09:07) and leaves b unchecked.
		grid.performItemClick(EventsSdCardTest.row(grid, 0), 0, 0);
		grid.performItemClick(EventsSdCardTest.row(grid, 2), 2, 2);
		// A full stop-and-restart cycle must keep the checked cells, as the two drawable checks
		// below show.
		galleryScreen.pause().stop().restart().start().resume();
		assertEquals(R.drawable.events_check_on, drawn(EventsSdCardTest.row(grid, 2)));
		assertEquals(R.drawable.events_check_off, drawn(EventsSdCardTest.row(grid, 1)));
		// The delete bar's first child deletes every checked file: a and c go, and b remains as
		// the grid's only cell.
		deleteBar.getChildAt(0).performClick();
		assertFalse(a.exists() || c.exists());
		assertTrue(b.exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("2025-01-02 15:01:00", text(EventsSdCardTest.row(grid, 0), R.id.timetv));
	}

	@Test
	public void viewerPagesSharesAndDeletes() throws Exception {
		File a = save("Baby830", UID, "IMG_20250101_090700.png");
		File b = save("Baby830", UID, "IMG_20250102_150100.png");
		save("Baby830", UID, "IMG_20250102_153000.png");
		Intent intent = new Intent(app, PhotoViewerActivity.class).putExtra("filepath", a.getParent())
				.putExtra("Index", 0).putExtra("time", "2025-01-02 15:30:00");
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
		View root = viewer.getWindow().getDecorView();
		// The page counter is 1-based, so Index 0 shows "1/3"; the time line shows the intent's
		// "time" extra.
		assertEquals("1/3", text(root, R.id.page_text));
		assertEquals("2025-01-02 15:30:00", text(root, R.id.page_text_time));
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		// Turning to page 1 shows "2/3" and makes b the current photo for the share and delete
		// below.
		pager.setCurrentItem(1);
		assertEquals("2/3", text(root, R.id.page_text));

		View bar = viewer.findViewById(R.id.deleteAndsend);
		// Tapping the image shows the bar holding share and delete.
		pager.getChildAt(0).findViewById(R.id.zoom_image_view).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		viewer.findViewById(R.id.upload).performClick();
		Intent send = shared(shadowOf(viewer).getNextStartedActivity());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Delete removes only the current photo, b, and closes the viewer.
		viewer.findViewById(R.id.delete).performClick();
		assertFalse(b.exists());
		assertTrue(a.exists());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void videoGridSelectShareDeleteAndPlay() throws Exception {
		File a = save("Baby830Videos", UID, "VID_20250102_151000.mp4");
		File b = save("Baby830Videos", UID, "VID_20250102_160000.mp4");
		Intent open = new Intent(app, GridViewVideoActivity.class).putExtra("path", a.getParent());
		GridViewVideoActivity videos = Robolectric.buildActivity(GridViewVideoActivity.class, open).setup().get();
		GridView grid = videos.findViewById(R.id.listView1);
		assertEquals(2, grid.getAdapter().getCount());
		View first = EventsSdCardTest.row(grid, 0);
		// Unlike the photo grid, position 0 here is the earlier recording, a at 15:10.
		assertEquals("2025-01-02 15:10:00", text(first, R.id.timetv));
		grid.performItemClick(first, 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		// Outside select mode a tap plays the file, passing its path as "uri".
		assertEquals(a.getPath(), play.getStringExtra("uri"));

		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.events_video));
		assertEquals(a.getPath(), video.getVideoPath());
		// The player starts playback at once, with no further tap.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.onBackPressed();
		assertTrue(player.isFinishing());

		videos.findViewById(R.id.bm_select).performClick();
		View share = videos.findViewById(R.id.uploadBt);
		grid.performItemClick(first, 0, 0);
		// Share is offered with one file checked and hidden again once a second is checked.
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Intent send = shared(shadowOf(videos).getNextStartedActivity());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
		grid.performItemClick(EventsSdCardTest.row(grid, 1), 1, 1);
		assertEquals(View.GONE, share.getVisibility());
		((ViewGroup) videos.findViewById(R.id.delete_layout)).getChildAt(0).performClick();
		// Delete removes both checked recordings and empties the grid.
		assertFalse(a.exists() || b.exists());
		assertEquals(0, grid.getAdapter().getCount());
	}
}
