package com.norsalin.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerStandIns;

/** The home screen, the camera list and the key watchers. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {
	/** uid, name, password, model: cameras of stubs/cameras.txt kept for this area. */
	static final String[] PORCH = { "HOMEPTZ6100000000001", "Porch", "ptz610", "610" };
	static final String[] KITCHEN = { "HOMECAM631N000000002", "Kitchen", "cam631", "631N" };

	private BabyMonitorApp app;

	/** Saves cameras the way the app keeps them. */
	static void save(BabyMonitorApp app, String[]... cams) throws Exception {
		JSONArray arr = new JSONArray();
		for (String[] c : cams) {
			// Index order c[0..3] is uid, name, password, model, so every array passed in needs at
			// least four entries.
			arr.put(new JSONObject().put("uid", c[0]).put("name", c[1]).put("password", c[2]).put("model", c[3]));
		}
		// commit() writes synchronously, so a following loadCamInfo or activity start reads this
		// list. The value replaces any list saved before.
		app.getSharedPreferences("sp1210_camera_list", 0).edit().putString("key_local_save", arr.toString()).commit();
	}

	static String saved(BabyMonitorApp app) {
		// Returns the raw JSON text, or an empty string when nothing is saved. Tests check it with
		// contains on uids and quoted passwords.
		return app.getSharedPreferences("sp1210_camera_list", 0).getString("key_local_save", "");
	}

	static void idle(long ms) {
		// Runs the main looper's tasks that fall due within ms of virtual time, so posted
		// broadcasts and handler work have run before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Before
	public void setUp() {
		StandIns.cameras();
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Pairs with StandIns.cameras() in setUp and runs after every test, whether it passed or
		// failed.
		StandIns.disconnectAll(app);
	}

	private static String tabScreen(BMHomeActivity home) {
		// Each tab is hosted as an activity in the local activity manager, so the class name of
		// the current one tells which screen the tab shows.
		return home.getLocalActivityManager().getCurrentActivity().getClass().getName();
	}

	/** The saved cameras are loaded, connected and listed in the first tab, the tabs switch by the bar and by broadcast, Back asks. */
	@Test
	public void homeLoadsCamerasAndSwitchesTabs() throws Exception {
		save(app, PORCH, KITCHEN);
		BMHomeActivity home = Robolectric.buildActivity(BMHomeActivity.class).setup().get();
		// Two saved cameras give two entries in cameraList, in saved order, so index 0 below is
		// Porch.
		assertEquals(2, app.cameraList.size());
		TabHost tabs = home.getTabHost();
		assertEquals(BMListActivity.class.getName(), tabScreen(home));
		ListView rows = tabs.getCurrentView().findViewById(R.id.bm_used_caream_list);
		// Each row shows both the uid and a status text. waitFor polls until both cameras read
		// "online" and both names appear, or until 10000 ms have passed.
		assertTrue(TestSupport.waitFor(() -> shows(rows, PORCH[0], "online") && shows(rows, KITCHEN[0], "online")
				&& TestSupport.withText(rows, "Porch") != null && TestSupport.withText(rows, "Kitchen") != null, 10000));
		MyCamera porch = app.cameraList.get(0);
		porch.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		assertTrue(TestSupport.waitFor(() -> porch.getSupportedStream().length == 1, 5000));
		// radios[i] pairs with screens[i]. Clicking each radio must bring that activity into the
		// tab and make its view visible.
		int[] radios = { R.id.radio_topic, R.id.radio_pic, R.id.radio_follow, R.id.radio_news };
		Class<?>[] screens = { DeviceModeChoiceActivity.class, RecordListActivity.class, EventListActivity.class, BMListActivity.class };
		for (int i = 0; i < radios.length; i++) {
			home.findViewById(radios[i]).performClick();
			assertEquals(screens[i].getName(), tabScreen(home));
			assertTrue(tabs.getCurrentView().isShown());
		}

		// Both broadcasts are sent while the events tab (radio_follow) is current. Each must
		// return the tab host to the tab tagged "monitor".
		for (String action : new String[] { BMHomeActivity.GO_BACK_HOME_ACTIVITY, BMHomeActivity.ADD_DEVICE_BROADCAST }) {
			home.findViewById(R.id.radio_follow).performClick();
			home.sendBroadcast(new Intent(action));
			idle(10);
			assertEquals("monitor", tabs.getCurrentTabTag());
		}
		home.sendBroadcast(new Intent(BMHomeActivity.DEVICE_BROADCAST));
		idle(10);
		assertEquals(DeviceModeChoiceActivity.class.getName(), tabScreen(home));

		// Back does not finish the activity; it opens an exit dialog with a run-in-background
		// neutral button. The negative button closes the dialog and leaves the activity running.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(home.getString(R.string.dialog_Exit), shadowOf(exit).getMessage().toString());
		assertEquals(home.getString(R.string.btnRunInBackground), exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
	}

	/**
	 * Saves cams, reloads cameraList from them and starts the list activity by itself, returning
	 * its ListView.
	 */
	private ListView list(String[]... cams) throws Exception {
		save(app, cams);
		app.loadCamInfo();
		return Robolectric.buildActivity(BMListActivity.class).setup().get().findViewById(R.id.bm_used_caream_list);
	}

	/**
	 * Only attached child views are scanned, so a row scrolled off screen gives null. A row
	 * matches when any view inside it shows the text.
	 */
	private static View row(ListView rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (TestSupport.withText(rows.getChildAt(i), text) != null) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(ListView rows, String uid, String status) {
		View row = row(rows, uid);
		return row != null && TestSupport.withText(row, status) != null;
	}

	/** Each row follows its camera's status; a tap opens the live view of that camera. */
	@Test
	public void listShowsStatusesAndOpensLiveView() throws Exception {
		String[] gone = { "HOMEGONE000000000003", "Shed", "x", "610" };
		ListView rows = list(gone, PORCH);
		assertTrue(TestSupport.waitFor(() -> shows(rows, PORCH[0], "online") && shows(rows, gone[0], "offline"), 10000));
		// Position 1 is Porch because it was saved second, after the Shed camera.
		rows.performItemClick(row(rows, PORCH[0]), 1, 1);
		assertEquals(PORCH[0], app.myCamera.mUID);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(BMLiveViewActivity1.class.getName(), next.getComponent().getClassName());
	}

	/** A camera refusing the saved password asks for it; the right one brings it online and is saved. */
	@Test
	public void wrongPasswordIsAskedForAndSaved() throws Exception {
		ListView rows = list(new String[] { KITCHEN[0], KITCHEN[1], "guess", KITCHEN[3] });
		assertTrue(TestSupport.waitFor(() -> shows(rows, KITCHEN[0], "password wrong"), 10000));
		rows.performItemClick(row(rows, KITCHEN[0]), 0, 0);
		// Tapping a row whose password was refused starts no activity; it opens the password
		// dialog instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.tips_wrong_password), shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.input_pwd)).setText(KITCHEN[2]);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> shows(rows, KITCHEN[0], "online"), 10000));
		// The password is matched with quotes around it, as a JSON string value, so it cannot
		// match part of another field.
		assertTrue(saved(app).contains("\"" + KITCHEN[2] + "\""));
	}

	private static void touch(View v, int action, float x, float y) {
		// Builds a one-pointer event at (x, y) whose down time and event time are both now. It is
		// recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A row slid open shows Delete; it removes the camera here, from the saved list and at both
	 * servers, and closes that row also when the list is scrolled.
	 */
	@Test
	public void swipeDeleteRemovesCameraEverywhere() throws Exception {
		// Registers an account, stores its email where the app looks it up, and binds Kitchen at
		// both the account server and the push service. The binding is checked before the delete
		// so that its removal can be asserted later.
		StandIns.servers();
		String email = "home.delete@example.com";
		ELSClient.register(email, "secret1", "");
		app.getSharedPreferences("sp1215_account", 0).edit().putString("email", email).commit();
		ELSClient.bindUidOnUser(email, KITCHEN[0], KITCHEN[2], KITCHEN[1], KITCHEN[3]);
		app.jpushBind(KITCHEN[0]);
		String regid = JPushInterface.getRegistrationID(app);
		assertTrue(ServerStandIns.pushBindings(regid).contains(KITCHEN[0]));

		// Nine cameras with Kitchen at index 4. The others get uids such as "HOMEROW0000000000010"
		// for i = 1, which is 20 characters like the real ones.
		String[][] cams = new String[9][];
		for (int i = 0; i < 9; i++) {
			cams[i] = i == 4 ? KITCHEN : new String[] { "HOMEROW00000000000" + i + "0", "Row " + i, "x", "610" };
		}
		ListView rows = list(cams);
		// Scrolls so that position 3 is first visible, which keeps Kitchen's row on screen for the
		// swipe.
		rows.setSelection(3);
		assertTrue(TestSupport.waitFor(() -> row(rows, KITCHEN[0]) != null && rows.getFirstVisiblePosition() == 3, 5000));
		View row = row(rows, KITCHEN[0]);
		float y = row.getTop() + row.getHeight() / 2f, w = rows.getWidth();
		// Drags 180 px leftward from near the right edge. Afterwards the row's scrollX must equal
		// the right view width, meaning it is fully open, and no activity may have started.
		touch(rows, MotionEvent.ACTION_DOWN, w - 20, y);
		touch(rows, MotionEvent.ACTION_MOVE, w - 120, y);
		touch(rows, MotionEvent.ACTION_MOVE, w - 200, y);
		touch(rows, MotionEvent.ACTION_UP, w - 200, y);
		assertEquals(((com.norsalin.ipcam.view.SwipeListView) rows).getRightViewWidth(), row.getScrollX());
		assertNull(shadowOf(app).getNextStartedActivity());

		row.findViewById(R.id.item_right).performClick();
		// another row tapped right after the delete, before its thread has run: still the deleted camera is unbound below
		new Handler(Looper.getMainLooper()).post(() -> rows.performItemClick(rows.getChildAt(0), rows.getFirstVisiblePosition(), 0));
		// After the delete click and the posted tap have run, the opened row must be closed again.
		idle(10);
		assertEquals(0, row.getScrollX());
		// Kitchen's row must disappear and "Row 5", the camera after it, must show, which proves
		// the list was rebuilt.
		assertTrue(TestSupport.waitFor(() -> row(rows, KITCHEN[0]) == null && row(rows, "Row 5") != null, 5000));
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(0, rows.getChildAt(i).getScrollX());
		}
		// Nine cameras minus the deleted one leaves eight.
		assertEquals(8, app.cameraList.size());
		assertFalse(saved(app).contains(KITCHEN[0]));
		assertTrue(saved(app).contains(cams[5][0]));
		// Polls until the push binding is gone and the account's login reply no longer mentions
		// Kitchen's uid.
		assertTrue(TestSupport.waitFor(() -> !ServerStandIns.pushBindings(regid).contains(KITCHEN[0])
				&& !ELSClient.login(app, email, "secret1", "").toString().contains(KITCHEN[0]), 10000));
	}

	private void watched(boolean on) {
		// The Home key is signalled as a close-system-dialogs broadcast carrying reason "homekey".
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		// on requires receivers for both the Home key and screen-off intents; off requires
		// neither.
		assertEquals(on, !shadowOf(app).getReceiversForIntent(home).isEmpty());
		assertEquals(on, !shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
	}

	/** The Home key and screen-off watchers are registered while the list or the live view is in front. */
	@Test
	public void watchersFollowTheScreens() throws Exception {
		ActivityController<BMListActivity> list = Robolectric.buildActivity(BMListActivity.class);
		list.setup();
		watched(true);
		list.pause();
		watched(false);
		save(app, PORCH);
		app.loadCamInfo();
		// The live view reads app.myCamera, so it must be set before the activity is built.
		app.myCamera = app.cameraList.get(0);
		ActivityController<BMLiveViewActivity1> live = Robolectric.buildActivity(BMLiveViewActivity1.class).setup();
		watched(true);
		live.pause();
		watched(false);
		// Resuming the list after the live view paused registers the watchers again.
		list.resume();
		watched(true);
	}
}
