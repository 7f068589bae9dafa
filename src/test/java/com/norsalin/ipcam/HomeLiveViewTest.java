package com.norsalin.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.Monitor;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import standin.CamState;

/** The live view, its control pages and the multi-camera views. */
@RunWith(AppTestRunner.class)
public class HomeLiveViewTest {
	/**
	 * A third camera, used only by the multi-view test so that there are more cameras than the
	 * 2-up view holds.
	 */
	static final String[] NURSERY = { "NRSL7A3K9Q2W5E8R1T6Y", "Nursery", "admin123", "610" };
	private static final String[] PORCH = HomeJobsTest.PORCH;

	private BabyMonitorApp app;

	@Before
	public void setUp() {
		StandIns.cameras();
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIns.disconnectAll(app);
	}

	/** Loads the saved cameras and waits until each is online with its device info. */
	private void connect(String[]... cams) throws Exception {
		HomeJobsTest.save(app, cams);
		app.loadCamInfo();
		for (MyCamera c : app.cameraList) {
			// version > 0 shows that the device info reply has arrived, not just the connection.
			assertTrue(TestSupport.waitFor(() -> "online".equals(c.exportStatus()) && c.version > 0, 10000));
		}
		// Screens opened afterwards show app.myCamera, here the first saved camera.
		app.myCamera = app.cameraList.get(0);
	}

	/**
	 * Set by live(), so tests can change the configuration or pause and resume the same activity.
	 */
	private ActivityController<BMLiveViewActivity1> controller;

	private BMLiveViewActivity1 live() throws Exception {
		connect(PORCH);
		controller = Robolectric.buildActivity(BMLiveViewActivity1.class).setup();
		BMLiveViewActivity1 live = controller.get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.text(live, R.id.Status).equals(live.getString(R.string.connstus_connected)), 10000));
		return live;
	}

	private static boolean toast(int id) {
		// Compares the latest toast with a string resource; it is false when no toast has been
		// shown.
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static CamState porch() {
		return StandIns.cameras().camera(PORCH[0]);
	}

	/** Frames, bit rate, LAN mode, the quality shown and changed, temperature in the chosen unit; then landscape. */
	@Test
	public void liveViewShowsVideoStateAndClimate() throws Exception {
		Map<String, Object> s = porch().settings;
		// The asserts show a camera quality of 5 displayed as the third entry of video_quality,
		// and picking entry 0 storing 1 on the camera.
		s.put("stream.quality", 5);
		s.put("th.temperature", 24);
		s.put("th.humidity", 55);
		BMLiveViewActivity1 live = live();
		assertEquals(PORCH[0], ((Monitor) live.findViewById(R.id.monitor)).exportCamUID());
		assertEquals(View.INVISIBLE, live.findViewById(R.id.video_loading).getVisibility());
		assertNotNull(app.myCamera.Snapshot(0));
		assertTrue(TestSupport.waitFor(() -> TestSupport.text(live, R.id.tv1804261530).endsWith(" KB/s")
				&& "LAN".equals(TestSupport.text(live, R.id.tv18042615)), 10000));
		String[] q = live.getResources().getStringArray(R.array.video_quality);
		assertEquals(q[2], TestSupport.text(live, R.id.videoquality));
		assertTrue(TestSupport.waitFor(() -> "24 \u2103".equals(TestSupport.text(live, R.id.wendu)) && "55".equals(TestSupport.text(live, R.id.shidu)), 5000));
		Utils.writeCentigrade(live, false);
		s.put("th.temperature", 30);
		// After switching to Fahrenheit, 30 °C must show as 86 ℉, since 30 × 9 / 5 + 32 = 86.
		assertTrue(TestSupport.waitFor(() -> "86 \u2109".equals(TestSupport.text(live, R.id.wendu)), 5000));

		live.findViewById(R.id.videoquality).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(q[0], TestSupport.text(live, R.id.videoquality));
		assertTrue(TestSupport.waitFor(() -> Integer.valueOf(1).equals(s.get("stream.quality")), 5000));

		Configuration land = new Configuration(live.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// assertSame shows the activity handles the change itself rather than being recreated. The
		// landscape layout has no quality button and uses video_loading2.
		controller.configurationChange(land);
		assertSame(live, controller.get());
		assertNull(live.findViewById(R.id.videoquality));
		assertEquals(PORCH[0], ((Monitor) live.findViewById(R.id.monitor)).exportCamUID());
		assertTrue(TestSupport.waitFor(() -> live.findViewById(R.id.video_loading2).getVisibility() == View.INVISIBLE, 5000));
	}

	private static File[] files(String root) {
		// Files sit in root/uid under external storage. listFiles gives null when the folder does
		// not exist, so an empty array is returned instead.
		File[] f = new File(Environment.getExternalStorageDirectory(), root + "/" + PORCH[0]).listFiles();
		return f == null ? new File[0] : f;
	}

	/** A snapshot is a PNG in the camera's folder, a recording a video file, both listed; no card, no file and no marks. */
	@Test
	public void snapshotAndRecordingWriteFiles() throws Exception {
		BMLiveViewActivity1 live = live();
		live.findViewById(R.id.snapshot).performClick();
		// With no card mounted, a snapshot only toasts, no file is written, and record leaves the
		// recording mark hidden.
		assertTrue(toast(R.string.tips_no_sdcard));
		assertEquals(0, files("Baby830").length);
		assertTrue(TestSupport.waitFor(() -> live.findViewById(R.id.video_loading).getVisibility() == View.INVISIBLE, 5000));
		live.findViewById(R.id.record).performClick();
		assertEquals(View.INVISIBLE, live.findViewById(R.id.pointrecord).getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		live.findViewById(R.id.snapshot).performClick();
		assertTrue(TestSupport.waitFor(() -> toast(R.string.tips_snapshot_ok), 5000));
		File[] shots = files("Baby830");
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
		// The PNG's path must have been handed to the media scanner so that it appears in
		// listings.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].getAbsolutePath()));

		live.findViewById(R.id.record).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.pointrecord).getVisibility());
		assertTrue(TestSupport.waitFor(() -> files("Baby830Videos").length == 1 && files("Baby830Videos")[0].length() > 0, 5000));
		// no quality change while recording
		Object quality = porch().settings.get("stream.quality");
		live.findViewById(R.id.videoquality).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertTrue(toast(R.string.live_tips10));
		live.findViewById(R.id.record).performClick();
		// The second record click stops recording, toasts, and passes the video file to the media
		// scanner.
		assertTrue(toast(R.string.live_tips5));
		assertFalse(app.myCamera.isRecord());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files("Baby830Videos")[0].getAbsolutePath()));
		assertEquals(View.INVISIBLE, live.findViewById(R.id.pointrecord).getVisibility());
		assertEquals(quality, porch().settings.get("stream.quality"));

		// the icon cannot be written: the screen is still left
		assertTrue(new File(live.getFilesDir(), "icon_" + PORCH[0] + ".jpg").mkdirs());
		live.findViewById(R.id.bm_left_bt).performClick();
		assertTrue(live.isFinishing());
	}

	/** Listen switches the talk area on and off; holding it speaks to the camera, letting go stops. */
	@Test
	public void listenAndHoldToTalk() throws Exception {
		BMLiveViewActivity1 live = live();
		View talk = live.findViewById(R.id.speakLayout);
		live.findViewById(R.id.speak).performClick();
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.pointspeak).getVisibility());

		long before = porch().spokenBytes.get();
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(TestSupport.waitFor(() -> porch().spokenBytes.get() > before + 3200, 5000));
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		// waitFor on false simply waits its whole timeout. Two readings taken 500 ms apart, after
		// 2500 ms of settling, must match, showing that sending stopped.
		TestSupport.waitFor(() -> false, 2500);
		long after = porch().spokenBytes.get();
		TestSupport.waitFor(() -> false, 500);
		assertEquals(after, porch().spokenBytes.get());

		live.findViewById(R.id.speak).performClick();
		assertEquals(View.GONE, talk.getVisibility());
	}

	private static void tap(View v, int x, int y) {
		// A down and an up at the same point, 50 ms apart.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int ptz(String key) {
		// A key the camera has never set reads as 0.
		return (Integer) porch().settings.getOrDefault(key, 0);
	}

	/** The PTZ direction popup's buttons: same, contrary. */
	private static Button[] directions(Activity live) {
		// Clicking the PTZ direction button opens a popup; the buttons are read from the latest
		// popup's content.
		live.findViewById(R.id.ptzdirection).performClick();
		View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return new Button[] { choice.findViewById(R.id.same), choice.findViewById(R.id.contrary) };
	}

	private static void swipe(View v, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		// Moves from the view's centre in four equal steps. With dx = 200 the x offsets are 0, 50,
		// 100, 150, 200: down first, up last, moves between.
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x + dx * i / 4, y + dy * i / 4, 0));
		}
	}

	/** Arrows, scans, presets and swipes move the camera, swipes in the chosen direction; image parameters read and set. */
	@Test
	public void controlPagesDriveTheCamera() throws Exception {
		Map<String, Object> s = porch().settings;
		s.put("img.2", 100);
		s.put("img.3", 150);
		s.put("img.4", -28);
		BMLiveViewActivity1 live = live();
		ViewPager pager = live.findViewById(R.id.viewPager);
		// Four pages: the page used here for arrows is 1, presets 2, image sliders 3.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		int pan = ptz("ptz.pan"), tilt = ptz("ptz.tilt");
		View up = live.findViewById(R.id.ptz_up), right = live.findViewById(R.id.ptz_right);
		assertTrue(TestSupport.waitFor(() -> up.getWidth() > 0, 5000));
		// an arrow takes a touch on its drawn part only
		tap(up, 2, 2);
		tap(right, right.getWidth() / 4, right.getHeight() / 2);
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.pan") == pan + 8, 5000));
		assertEquals(tilt, ptz("ptz.tilt"));
		// The lower middle of the up arrow counts as a touch, so tilt rises by one step of 8.
		tap(up, up.getWidth() / 2, up.getHeight() * 3 / 4);
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.tilt") == tilt + 8, 5000));
		live.findViewById(R.id.left_right).performClick();
		assertTrue(TestSupport.waitFor(() -> "left-right".equals(s.get("ptz.scan")), 5000));
		live.findViewById(R.id.left_right).performClick();
		assertTrue(TestSupport.waitFor(() -> "none".equals(s.get("ptz.scan")), 5000));

		// presets: set number 3 here, move away, go back to it
		pager.setCurrentItem(2);
		// Stores preset 3 at pan + 8 and tilt + 8. Two down steps bring tilt to tilt − 8, and
		// going to preset 3 restores both values.
		live.findViewById(R.id.set_preset).performClick();
		live.findViewById(R.id.three).performClick();
		live.findViewById(R.id.ptz_down).performClick();
		live.findViewById(R.id.ptz_down).performClick();
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.tilt") == tilt - 8, 5000));
		live.findViewById(R.id.go_preset).performClick();
		live.findViewById(R.id.three).performClick();
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.tilt") == tilt + 8 && ptz("ptz.pan") == pan + 8, 5000));

		// a swipe on the video moves the camera its way with "same", the other way with "contrary"
		pager.setCurrentItem(1);
		Monitor monitor = live.findViewById(R.id.monitor);
		// before any choice, the video swipes the way the popup ticks: contrary
		int fresh = ptz("ptz.pan");
		swipe(monitor, 200, 0);
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.pan") == fresh - 8, 5000));
		Button[] choice = directions(live);
		assertEquals(live.getString(R.string.live_tips2), choice[0].getText().toString());
		assertEquals(live.getString(R.string.live_tips3) + "\u221a", choice[1].getText().toString());
		// Choosing "same" stores true, and an upward swipe (dy = −200) then raises tilt by 8.
		choice[0].performClick();
		assertTrue(Utils.readPTZDirection(live));
		int tilted = ptz("ptz.tilt");
		swipe(monitor, 0, -200);
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.tilt") == tilted + 8, 5000));
		choice = directions(live);
		assertEquals(live.getString(R.string.live_tips2) + "\u221a", choice[0].getText().toString());
		assertEquals(live.getString(R.string.live_tips3), choice[1].getText().toString());
		// Choosing "contrary" stores false, and a rightward swipe lowers pan by 8 again.
		choice[1].performClick();
		assertFalse(Utils.readPTZDirection(live));
		int panned = ptz("ptz.pan");
		swipe(monitor, 200, 0);
		assertTrue(TestSupport.waitFor(() -> ptz("ptz.pan") == panned - 8, 5000));

		pager.setCurrentItem(3);
		SeekBar light = live.findViewById(R.id.lightseek), contrast = live.findViewById(R.id.contrastseek), hue = live.findViewById(R.id.hueseek);
		// Light and contrast show the camera values as they are. Hue is offset by 128: −28 shows
		// as 100, and moving the slider to 200 stores 72.
		assertTrue(TestSupport.waitFor(() -> light.getProgress() == 100 && contrast.getProgress() == 150 && hue.getProgress() == 100, 5000));
		shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 90, true);
		shadowOf(hue).getOnSeekBarChangeListener().onProgressChanged(hue, 200, true);
		assertTrue(TestSupport.waitFor(() -> Integer.valueOf(90).equals(s.get("img.2")) && Integer.valueOf(72).equals(s.get("img.4")), 5000));
	}

	/** Cameras picked for the 2-up and 4-up views show video; a repeat or a full view is refused. */
	@Test
	public void multiViewsShowChosenCameras() throws Exception {
		connect(PORCH, HomeJobsTest.KITCHEN, NURSERY);
		ActivityController<MutiCameraViewActivity1> twoView = Robolectric.buildActivity(MutiCameraViewActivity1.class).setup();
		MutiCameraViewActivity1 two = twoView.get();
		// The picks include a repeat of index 0. The asserts require Porch and Kitchen in the two
		// views and, as the latest toast, the warning that the view is full.
		int[] picks = { 0, 0, 1, 2 };
		for (int pick : picks) {
			TestSupport.click(two, R.string.home_add_view);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pick);
		}
		assertTrue(toast(R.string.warn_multi_max_reached));
		Monitor first = two.findViewById(R.id.monitor), second = two.findViewById(R.id.monitor2);
		assertEquals(PORCH[0], first.exportCamUID());
		assertEquals(HomeJobsTest.KITCHEN[0], second.exportCamUID());
		assertEquals(View.VISIBLE, second.getVisibility());
		assertTrue(TestSupport.waitFor(() -> app.cameraList.get(1).Snapshot(0) != null, 5000));
		// paused and resumed, both views show their cameras again
		twoView.pause().resume();
		assertEquals(PORCH[0], first.exportCamUID());
		assertEquals(HomeJobsTest.KITCHEN[0], second.exportCamUID());

		ActivityController<MutiCameraViewActivity> fourView = Robolectric.buildActivity(MutiCameraViewActivity.class).setup();
		MutiCameraViewActivity four = fourView.get();
		// Nursery is picked twice. The second pick is refused as a repeat, so monitor1 keeps an
		// empty uid.
		for (int pick : new int[] { 2, 2 }) {
			TestSupport.click(four, R.string.home_add_view);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pick);
		}
		assertTrue(toast(R.string.warn_multi_add_repeated));
		assertEquals(NURSERY[0], ((Monitor) four.findViewById(R.id.monitor)).exportCamUID());
		assertEquals("", ((Monitor) four.findViewById(R.id.monitor1)).exportCamUID());
		assertTrue(TestSupport.waitFor(() -> app.cameraList.get(2).Snapshot(0) != null, 5000));
		fourView.pause().resume();
		assertEquals(NURSERY[0], ((Monitor) four.findViewById(R.id.monitor)).exportCamUID());
	}
}
