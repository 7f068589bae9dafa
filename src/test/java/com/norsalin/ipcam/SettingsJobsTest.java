/*
 * Drives the app's settings screens under Robolectric and checks both what they show and what the
 * camera ends up holding in cam (its settings map, Wi-Fi fields, password and online flag). Each
 * test first calls connect, which logs app.myCamera in to the camera for a uid and blocks until
 * the device-info answer fills in the firmware build, so model- and version-gated views are
 * decided before any screen starts. Screens are started directly or from the intent a click
 * queued, and await polls until a camera setting, view text or toast matches. Chart checks draw
 * the chart view onto a Canvas and read back the shadow's recorded lines and texts. end
 * disconnects every camera after each test.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.await;
import static com.norsalin.ipcam.TestSupport.text;
import static com.norsalin.ipcam.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.norsalin.ipcam.utils.Utils;
import com.norsalin.ipcam.view.AtAndHuChart;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CamState;

/** The settings hub and its screens, against the camera stand-in. */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Set by connect and read by end, so a test that fails before connecting leaves it null and
	 * end skips the disconnect.
	 */
	private BabyMonitorApp app;
	/**
	 * The camera state for the uid last connected; state, awaitState and awaitInts read its
	 * settings map, and tests preset entries before starting a screen.
	 */
	private CamState cam;

	/** app.myCamera logged in to a stand-in camera, with its model and firmware build known. */
	private MyCamera connect(String uid) {
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
		cam = StandIns.cameras().camera(uid);
		// The user name is always "admin" and the password comes from the camera state; mModel is
		// set before connecting so screens can gate rows on it.
		final MyCamera c = new MyCamera(cam.name, uid, "admin", cam.password, app);
		c.mModel = cam.model;
		app.cameraList.add(c);
		app.myCamera = c;
		c.connect(uid);
		c.start(0, "admin", cam.password);
		// The device-info request carries four zero bytes; its answer is what sets c.version,
		// which the next two lines wait for.
		c.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, new byte[4]);
		final int build = Integer.parseInt(cam.version.substring(cam.version.lastIndexOf('.') + 1));
		await(() -> c.version == build);
		return c;
	}

	/**
	 * Runs after every test, passing or failing, so no camera session leaks into the next test.
	 */
	@After
	public void end() {
		if (app != null) StandIns.disconnectAll(app);
	}

	/**
	 * setup() runs create, start and resume, so the returned activity already has its views and
	 * has sent its first requests.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Only VISIBLE counts: both INVISIBLE and GONE give false.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent started(Activity a) {
		// Robolectric removes the intent it returns, so each call yields the next started activity
		// in order, or null when none is queued.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The activity the click on the view started. */
	private static String opens(Activity a, int id) {
		// Reading the intent right after the click keeps each click paired with its own intent
		// when opens runs in a loop over one activity.
		a.findViewById(id).performClick();
		return started(a).getComponent().getClassName();
	}

	private Object state(String key) {
		// Null when the camera holds nothing under the key.
		return cam.settings.get(key);
	}

	/** Awaits the camera's value under key. */
	private void awaitState(String key, Object value) {
		// Calling equals on the expected value means a missing setting (null) just keeps the poll
		// waiting instead of throwing.
		await(() -> value.equals(state(key)));
	}

	private void awaitInts(String key, int... value) {
		// The instanceof test guards the cast while the setting is absent or of another type;
		// Arrays.equals then compares element by element.
		await(() -> state(key) instanceof int[] && java.util.Arrays.equals(value, (int[]) state(key)));
	}

	/** Taps a row of a list page (BMAdvancedSetChangeActivity, SettingWifiActivity). */
	private static void tapRow(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Builds a fresh row view from the adapter and passes the position as both position and
		// id, as a real list click would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Whether the row at position of the list shows its tick. */
	private static boolean ticked(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Asks the adapter for a fresh row view, so the result reflects the adapter's current data
		// rather than a row already on screen.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.settings_item_tick).getVisibility() == View.VISIBLE;
	}

	private static Intent page(int from) {
		// The "from" extra selects which page BMAdvancedSetChangeActivity shows; the Wi-Fi row of
		// the hub sends 4, as hubWifiJoin checks.
		return new Intent(RuntimeEnvironment.getApplication(), BMAdvancedSetChangeActivity.class).putExtra("from", from);
	}

	private static void awaitToast(String s) {
		// Only the latest toast is compared, so an earlier matching toast followed by another one
		// does not count.
		await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** UID and name; rows hidden by model and version; each row opens its screen. */
	@Test
	public void hubRows() {
		// With this camera's model and version every gated row is visible; the second camera below
		// hides all of them.
		connect("SETHUB00000000000001");
		BMEditDeviceActivity hub = start(BMEditDeviceActivity.class);
		assertEquals(cam.uid, TestSupport.text(hub, R.id.bm_uid));
		assertEquals("Settings hub", TestSupport.text(hub, R.id.bm_name_edit));
		int[] gated = { R.id.cruise, R.id.emailsetting, R.id.recordschedule, R.id.alarm_schedule, R.id.ptz_speed,
				R.id.wifilayout, R.id.talksetlayout };
		for (int id : gated) assertTrue(shown(hub, id));
		Object[][] rows = { { R.id.wifilayout, BMAdvancedSetChangeActivity.class }, { R.id.talksetlayout, BMTalkSettingsActivity.class },
				{ R.id.alarmDectLayout, BmAlarmSettingActivity.class }, { R.id.videoqualitlayout, VideoSettingActivity.class },
				{ R.id.flipLayout, BMAdvancedSetChangeActivity.class }, { R.id.enverimentlayout, BMAdvancedSetChangeActivity.class },
				{ R.id.changepwd, SP_ChangePassword_Activity.class }, { R.id.formatsdcardlayout, MemoryCardActivity.class },
				{ R.id.timesettingslayout, BMTimesettingsActivity.class }, { R.id.upgradelayout, BMUpgradeActivity.class },
				{ R.id.resetlayout, ResetActivity.class }, { R.id.videomodlelayout, BMAvideomodleActivity1.class },
				{ R.id.recordschedule, RecordScheduleTimeActivity.class }, { R.id.alarm_schedule, RecordScheduleTimeActivity.class },
				{ R.id.nvsensitivitylayout, NightVisionBrightness.class }, { R.id.nightvisionlayout, NightVisionActivity.class },
				{ R.id.cruise, CruiseListActivity.class }, { R.id.emailsetting, EmailSelectActivity.class },
				{ R.id.ptz_speed, PTZSpeedSettingsActivity.class }, { R.id.templayout, BMTemperatureActivity.class },
				{ R.id.environmentlistlayout, BMAtmosphereChatActivity1.class } };
		// Each click queues exactly one intent, which opens consumes before the next row is
		// clicked.
		for (Object[] row : rows) assertEquals(((Class<?>) row[1]).getName(), opens(hub, (Integer) row[0]));
		hub.findViewById(R.id.alarm_schedule).performClick();
		// The alarm schedule opens the same screen as the record schedule; only its "type" extra
		// of 1 tells them apart.
		assertEquals(1, started(hub).getIntExtra("type", -1));

		// connect adds another camera and replaces app.myCamera, so the first session is closed
		// before it.
		StandIns.disconnectAll(app);
		connect("SETHUB00000000000002");
		hub = start(BMEditDeviceActivity.class);
		for (int id : gated) assertFalse(shown(hub, id));
	}

	/** The hub's Wi-Fi page lists the access points; joining one sends the password, counts down, and the camera is then on it. */
	@Test
	public void hubWifiJoin() {
		connect("SETWIFI0000000000001");
		BMEditDeviceActivity hub = start(BMEditDeviceActivity.class);
		// The row becomes enabled only once the camera's Wi-Fi answer has arrived, which is also
		// when the SSID text is filled.
		await(() -> hub.findViewById(R.id.wifilayout).isEnabled());
		assertEquals("HomeNet", TestSupport.text(hub, R.id.txtWiFiSSIDId));
		hub.findViewById(R.id.wifilayout).performClick();
		Intent four = started(hub);
		assertEquals(4, four.getIntExtra("from", -1));
		BMAdvancedSetChangeActivity page = start(BMAdvancedSetChangeActivity.class, four);
		Adapter list = ((AdapterView<?>) page.findViewById(R.id.bm_list)).getAdapter();
		assertEquals(4, list.getCount());
		assertEquals("Upstairs", list.getItem(2));
		// The camera's current network is listed first and carries the tick; the target network is
		// row 2.
		assertTrue(ticked(page, R.id.bm_list, 0));
		tapRow(page, R.id.bm_list, 2);
		Dialog join = ShadowDialog.getLatestDialog();
		// The SSID view is looked up inside the dialog's content view.
		assertEquals("Upstairs", text(join.findViewById(android.R.id.content), R.id.spinWiFiSSID));
		assertEquals("WPA AES", ((TextView) join.findViewById(R.id.txtWiFiSecurity)).getText().toString());
		assertEquals("51%", ((TextView) join.findViewById(R.id.txtWiFiSignal)).getText().toString());
		((EditText) join.findViewById(R.id.edtWiFiPassword)).setText("up-secret");
		join.findViewById(R.id.btnOK).performClick();
		// The camera only records the new SSID and password after OK, so waiting here proves the
		// join request was sent.
		await(() -> "Upstairs".equals(cam.wifiSsid));
		assertEquals("up-secret", cam.wifiPassword);
		AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.video_tips64), shadowOf(tips).getMessage().toString());
		tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posted, which opens the countdown dialog.
		ShadowLooper.idleMainLooper();
		Dialog count = ShadowDialog.getLatestDialog();
		assertEquals("60", ((TextView) count.findViewById(R.id.timeTV)).getText().toString());
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		// 3.5 seconds of looper time take three whole seconds off the countdown: 60 - 3 = 57.
		assertEquals("57", ((TextView) count.findViewById(R.id.timeTV)).getText().toString());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// After the countdown runs out the Wi-Fi page itself starts BMHomeActivity.
		assertEquals(BMHomeActivity.class.getName(), started(page).getComponent().getClassName());

		// back on the new network: the next list shows it joined
		await(() -> cam.online);
		// A new hub is started so it asks the camera afresh and shows the network it rejoined.
		hub.finish();
		BMEditDeviceActivity again = start(BMEditDeviceActivity.class);
		await(() -> "Upstairs".equals(TestSupport.text(again, R.id.txtWiFiSSIDId)));
	}

	/** SettingWifiActivity (started with app.myCamera, as its code reads) does the same. */
	@Test
	public void settingWifiJoin() {
		connect("SETWIFI0000000000002");
		// The controller is kept so the screen can be paused and resumed while the join request is
		// outstanding.
		ActivityController<SettingWifiActivity> screen = Robolectric.buildActivity(SettingWifiActivity.class).setup();
		SettingWifiActivity wifi = screen.get();
		await(() -> ((AdapterView<?>) wifi.findViewById(R.id.wifilist)).getAdapter() != null);
		assertTrue(ticked(wifi, R.id.wifilist, 0));
		tapRow(wifi, R.id.wifilist, 1);
		Dialog join = ShadowDialog.getLatestDialog();
		assertEquals("GuestNet", ((TextView) join.findViewById(R.id.spinWiFiSSID)).getText().toString());
		assertEquals("None", ((TextView) join.findViewById(R.id.txtWiFiSecurity)).getText().toString());
		// While held, the camera defers its answers until release, so the pause and resume below
		// happen before the join is answered.
		cam.hold();
		join.findViewById(R.id.btnOK).performClick();
		screen.pause().resume(); // the user leaves and comes back before the camera answers
		cam.release();
		// The second condition waits until a new dialog (the tips dialog) has replaced the join
		// dialog.
		await(() -> "GuestNet".equals(cam.wifiSsid) && ShadowDialog.getLatestDialog() != join);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("60", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.timeTV)).getText().toString());
		// 61 seconds take the countdown past zero, after which the screen finishes itself.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(wifi.isFinishing());
		await(() -> cam.online);
		SettingWifiActivity again = start(SettingWifiActivity.class);
		// The tick moves to row 1 only after the camera has rejoined and answered the fresh
		// screen's list request.
		await(() -> ((AdapterView<?>) again.findViewById(R.id.wifilist)).getAdapter() != null && ticked(again, R.id.wifilist, 1));
		assertFalse(ticked(again, R.id.wifilist, 0));
	}

	/** Quality (page 1), flip / mirror (page 2, BMAvideomodleActivity1), environment (page 3) read, changed, on the camera; wide angle and its reboot. */
	@Test
	public void video() {
		connect("SETVIDEO000000000001");
		// Preset so the wide-angle switch on the video screen starts checked.
		cam.settings.put("video.wide", 1);
		BMEditDeviceActivity hub = start(BMEditDeviceActivity.class);
		await(() -> hub.findViewById(R.id.flipLayout).isEnabled() && hub.findViewById(R.id.enverimentlayout).isEnabled()
				&& "SD 640x368".equals(TestSupport.text(hub, R.id.txtVideoQualityId)));
		assertEquals("Normal", TestSupport.text(hub, R.id.txtVideoFlipId));
		assertEquals("Indoor, 50 Hz", TestSupport.text(hub, R.id.txtEnvironmentId));

		// Page 1 lists qualities; tapping row 0 makes the camera store quality 1 and the screen
		// return position 0 on back.
		BMAdvancedSetChangeActivity quality = start(BMAdvancedSetChangeActivity.class, page(1).putExtra("defaultValue", 1));
		tapRow(quality, R.id.bm_list, 0);
		quality.onBackPressed();
		awaitState("stream.quality", 1);
		await(quality::isFinishing);
		assertEquals(0, shadowOf(quality).getResultIntent().getIntExtra("position", -1));

		hub.findViewById(R.id.flipLayout).performClick();
		Intent two = started(hub);
		// The flip page opens with the camera's current mode, 0, which the hub shows as Normal.
		assertEquals(0, two.getIntExtra("defaultValue", -1));
		BMAdvancedSetChangeActivity flip = start(BMAdvancedSetChangeActivity.class, two);
		tapRow(flip, R.id.bm_list, 2);
		flip.onBackPressed();
		awaitState("video.mode", 2);
		// Delivering the page's result to the hub is what refreshes its flip text to Mirror.
		shadowOf(hub).receiveResult(two, Activity.RESULT_OK, shadowOf(flip).getResultIntent());
		assertEquals("Mirror", TestSupport.text(hub, R.id.txtVideoFlipId));

		ActivityController<BMAvideomodleActivity1> modeScreen = Robolectric.buildActivity(BMAvideomodleActivity1.class).setup();
		BMAvideomodleActivity1 mode = modeScreen.get();
		await(() -> shown(mode, R.id.video_modle_mirror_img));
		// The session id is noted because the hub reconnects after the mode change, and that shows
		// up as a larger mSID.
		int session = app.myCamera.mSID;
		// Choosing flip-and-mirror moves the camera from mode 2 to 3 and the tick image from the
		// mirror row to this row.
		mode.findViewById(R.id.video_modle_flip_mirror).performClick();
		awaitState("video.mode", 3);
		assertTrue(shown(mode, R.id.video_modle_flip_mirror_img));
		assertFalse(shown(mode, R.id.video_modle_mirror_img));
		TestSupport.closeReleases(modeScreen, app.myCamera);
		// the hub reconnects on the camera's answer; the next screen asks once that is done
		await(() -> app.myCamera.mSID > session);

		ActivityController<VideoSettingActivity> videoScreen = Robolectric.buildActivity(VideoSettingActivity.class).setup();
		VideoSettingActivity video = videoScreen.get();
		CompoundButton wide = (CompoundButton) video.findViewById(R.id.tb_bigangle);
		await(() -> video.findViewById(R.id.enverimentlayout).isEnabled() && wide.isChecked());
		assertTrue(shown(video, R.id.bigangle));
		video.findViewById(R.id.enverimentlayout).performClick();
		Intent three = started(video);
		BMAdvancedSetChangeActivity env = start(BMAdvancedSetChangeActivity.class, three);
		assertTrue(ticked(env, R.id.bm_list, 0));
		tapRow(env, R.id.bm_list, 2);
		env.onBackPressed();
		awaitState("video.environment", 2);
		shadowOf(video).receiveResult(three, Activity.RESULT_OK, shadowOf(env).getResultIntent());
		assertEquals("Outdoor", TestSupport.text(video, R.id.txtEnvironmentId));

		// The first click turns wide angle off (camera value 0); the second turns it back on and
		// brings up the reboot prompt.
		wide.performClick();
		awaitState("video.wide", 0);
		wide.performClick();
		awaitState("video.wide", 1);
		AlertDialog reboot = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(video.getString(R.string.video_tips), shadowOf(reboot).getMessage().toString());
		reboot.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// After the negative button the camera goes offline, which this waits for before closing
		// the screen.
		await(() -> !cam.online);
		TestSupport.closeReleases(videoScreen, app.myCamera);
	}

	/** Night vision on / off / auto / schedule read and set; sensitivity 1200..25000 set, out of range refused. */
	@Test
	public void nightVision() {
		connect("SETNIGHT000000000001");
		NightVisionActivity night = start(NightVisionActivity.class);
		// The camera's night-vision mode starts as auto, shown with the auto tick and the time
		// layout.
		await(() -> shown(night, R.id.auto_img));
		assertTrue(shown(night, R.id.time_layout));
		night.findViewById(R.id.on_layout).performClick();
		// Each choice sends a four-int array: on gives {1,1,0,0}, off {1,0,0,0}, auto {0,0,0,0}.
		awaitInts("nv", 1, 1, 0, 0);
		night.findViewById(R.id.off_layout).performClick();
		awaitInts("nv", 1, 0, 0, 0);
		night.findViewById(R.id.auto_layout).performClick();
		awaitInts("nv", 0, 0, 0, 0);

		// The times are minutes after midnight: 450 = 7 × 60 + 30 is shown as 07:30 and 1320 = 22
		// × 60 as 22:00.
		cam.settings.put("nv", new int[] { 2, 0, 450, 1320 });
		NightVisionActivity timed = start(NightVisionActivity.class);
		await(() -> "30".equals(TestSupport.text(timed, R.id.startMinTv)) && "22".equals(TestSupport.text(timed, R.id.endHourTv)));
		assertEquals("07", TestSupport.text(timed, R.id.startHourTv));
		assertTrue(shown(timed, R.id.time_img) && shown(timed, R.id.startTimeLayout));
		timed.findViewById(R.id.startTimeLayout).performClick();
		View hours = ShadowDialog.getLatestDialog().findViewById(R.id.startTimeHour);
		// One wheel row is 40 dp, converted to pixels with the screen density.
		float step = 40 * hours.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// An upward drag of 2.2 rows within 90 ms turns the start-hour wheel so it stops at 02.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300 - 2.2f * step, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 50, 300 - 2.2f * step, 0));
		assertEquals("02", TestSupport.text(timed, R.id.startHourTv));
		timed.onBackPressed();
		// On back the schedule is sent with the new start 150 = 2 × 60 + 30 minutes, the minutes
		// kept at 30.
		awaitInts("nv", 2, 1, 150, 1320);

		NightVisionBrightness level = start(NightVisionBrightness.class);
		await(() -> "5000".equals(TestSupport.text(level, R.id.brightness)));
		// 1200 is the lowest accepted sensitivity; back sends it to the camera.
		type(level, R.id.brightness, "1200");
		level.onBackPressed();
		awaitState("nv.sensitivity", 1200);
		NightVisionBrightness high = start(NightVisionBrightness.class);
		await(() -> "1200".equals(TestSupport.text(high, R.id.brightness)));
		type(high, R.id.brightness, "25001");
		// 25001 is above the 25000 limit: the screen closes without sending, as the next screen
		// still reading 1200 shows.
		high.findViewById(R.id.bm_left_bt).performClick();
		assertTrue(high.isFinishing());
		NightVisionBrightness huge = start(NightVisionBrightness.class);
		await(() -> "1200".equals(TestSupport.text(huge, R.id.brightness)));
		// 3000000000 exceeds Integer.MAX_VALUE (2147483647).
		type(huge, R.id.brightness, "3000000000"); // too large for an int: refused as well
		huge.onBackPressed();
		assertTrue(huge.isFinishing());
		NightVisionBrightness again = start(NightVisionBrightness.class);
		await(() -> "1200".equals(TestSupport.text(again, R.id.brightness)));
	}

	/** Microphone and speaker levels read and stepped, up to Max and down to Min. */
	@Test
	public void talkLevels() {
		connect("SETMISC0000000000001");
		cam.settings.put("sound.mic", 2);
		cam.settings.put("sound.speaker", 9);
		BMTalkSettingsActivity talk = start(BMTalkSettingsActivity.class);
		// Levels are shown one below the camera's value: speaker 9 reads "8" and mic 2 reads "1".
		await(() -> "8".equals(TestSupport.text(talk, R.id.sound_text_spe)));
		assertEquals("1", TestSupport.text(talk, R.id.sound_text_mic));
		// Stepping the speaker from 9 to 10 reaches the top, so the text reads Max and the toast
		// ends with it.
		talk.findViewById(R.id.sound_up_spe).performClick();
		assertEquals(talk.getString(R.string.max), TestSupport.text(talk, R.id.sound_text_spe));
		awaitState("sound.speaker", 10);
		awaitToast(talk.getString(R.string.video_tips43) + talk.getString(R.string.max));
		// Stepping the mic from 2 to 1 reaches the bottom, shown as Min.
		talk.findViewById(R.id.sound_down_mic).performClick();
		assertEquals(talk.getString(R.string.min), TestSupport.text(talk, R.id.sound_text_mic));
		awaitState("sound.mic", 1);
		awaitToast(talk.getString(R.string.video_tips44) + talk.getString(R.string.min));
		// another screen's request: its 4-byte answer reaches this screen too; the next step still goes
		app.myCamera.sendIOCtrl(0, 61810, new byte[4]);
		// A condition that is never true makes this simply wait 500 ms so the other answer arrives
		// first.
		TestSupport.waitFor(() -> false, 500);
		talk.findViewById(R.id.sound_up_mic).performClick();
		awaitState("sound.mic", 2);
	}

	/** Page 0 changes the camera's password, keeps it and closes; page 6 (event notification) closes on back. */
	@Test
	public void passwordAndEventPages() {
		connect("SETMISC0000000000001");
		BMAdvancedSetChangeActivity password = start(BMAdvancedSetChangeActivity.class, page(0));
		// The old password must match the camera's before new and confirmed passwords are sent.
		type(password, R.id.edtOldPassword, cam.password);
		type(password, R.id.edtNewPassword, "misc-new");
		type(password, R.id.edtConfirmPassword, "misc-new");
		password.findViewById(R.id.bm_right_bt).performClick();
		await(password::isFinishing);
		assertEquals("misc-new", cam.password);
		// The app's own copy of the password is updated as well as the camera's.
		assertEquals("misc-new", app.myCamera.mPwd);
		BMAdvancedSetChangeActivity event = start(BMAdvancedSetChangeActivity.class, page(6));
		event.onBackPressed();
		assertTrue(event.isFinishing());
	}

	/** The camera's time set to the phone's in the chosen zone; its time mark (page 13); its PTZ speed. */
	@Test
	public void timeAndPtzSpeed() throws Exception {
		connect("SETMISC0000000000001");
		// -400 × 86400 seconds sets the camera clock 400 days behind.
		cam.settings.put("time.offset", -400 * 86400);
		BMTimesettingsActivity time = start(BMTimesettingsActivity.class);
		await(() -> !TestSupport.text(time, R.id.settings_camera_time).isEmpty() && "On".equals(TestSupport.text(time, R.id.settings_time_mark)));
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The shown camera time is read as GMT and compared with the phone's clock; 400 days are
		// 400 × 86400000 ms.
		long behind = System.currentTimeMillis() - format.parse(TestSupport.text(time, R.id.settings_camera_time)).getTime();
		assertTrue(Math.abs(behind - 400 * 86400000L) < 60000);
		((Spinner) time.findViewById(R.id.settings_zone)).setSelection(20);
		((CompoundButton) time.findViewById(R.id.settings_daylight)).setChecked(true);
		time.findViewById(R.id.settings_time_sync).performClick();
		// Syncing sends zone index 20 and daylight saving 1 together with the phone's time.
		awaitState("time.zone", 20);
		assertEquals(1, state("time.daylight"));
		format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		// A ParseException, e.g. while the text is not yet refreshed, just keeps the poll going.
		await(() -> {
			try {
				// After the sync the shown time, read as GMT+9, is within a minute of the phone's
				// clock.
				return Math.abs(System.currentTimeMillis() - format.parse(TestSupport.text(time, R.id.settings_camera_time)).getTime()) < 60000;
			} catch (java.text.ParseException e) {
				return false;
			}
		});

		time.findViewById(R.id.settings_time_mark_layout).performClick();
		Intent mark = started(time);
		BMAdvancedSetChangeActivity page = start(BMAdvancedSetChangeActivity.class, mark);
		assertEquals(time.getString(R.string.txtTimeMark), TestSupport.text(page, R.id.bm_title_text));
		// Row 1 stands for On, the camera's current mark; tapping row 0 turns it off.
		assertTrue(ticked(page, R.id.bm_list, 1));
		tapRow(page, R.id.bm_list, 0);
		page.onBackPressed();
		awaitState("time.mark", 0);
		shadowOf(time).receiveResult(mark, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals("Off", TestSupport.text(time, R.id.settings_time_mark));

		PTZSpeedSettingsActivity ptz = start(PTZSpeedSettingsActivity.class);
		SeekBar bar = (SeekBar) ptz.findViewById(R.id.settings_speed_bar);
		await(bar::isEnabled);
		// The speed is shown one above the bar's progress: progress 2 reads "3", and 3 is what the
		// camera stores.
		assertEquals("8", TestSupport.text(ptz, R.id.settings_speed_text));
		bar.setProgress(2);
		assertEquals("3", TestSupport.text(ptz, R.id.settings_speed_text));
		ptz.findViewById(R.id.bm_right_bt).performClick();
		awaitState("ptz.speed", 3);
		awaitToast(ptz.getString(R.string.warn_operation_succeeded));
	}

	private static ShadowLegacyCanvas drawn(View chart) {
		// The shadow of this Canvas records every line and text drawn on it.
		Canvas canvas = new Canvas();
		chart.draw(canvas);
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	/** The red curve segments drawn, temperature then humidity. */
	private static List<ShadowCanvas.LinePaintHistoryEvent> curves(ShadowLegacyCanvas drawn) {
		// Keeps only red lines; temperature segments come first, then humidity, in draw order.
		List<ShadowCanvas.LinePaintHistoryEvent> red = new ArrayList<>();
		for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
			if (drawn.getDrawnLine(i).paint.getColor() == Color.RED) red.add(drawn.getDrawnLine(i));
		}
		return red;
	}

	/** The height of the first drawn label with this text (the temperature axis comes first). */
	private static float label(ShadowLegacyCanvas drawn, String text) {
		// Screen y grows downward, so a label for a higher value has a smaller y; the first match
		// is the temperature axis label.
		for (int i = 0;; i++) {
			if (drawn.getDrawnTextEvent(i).text.equals(text)) return drawn.getDrawnTextEvent(i).y;
		}
	}

	/** The C / F choice is stored and the live view follows it; the chart draws 24 hours from the camera; pages 7, 8, 9 and 12 send their settings. */
	@Test
	public void temperatureChartAndAlarmPages() {
		connect("SETMISC0000000000001");
		BMEditDeviceActivity hub = start(BMEditDeviceActivity.class);
		hub.findViewById(R.id.environmentlistlayout).performClick();
		// Holding the camera's answers lets the first frame below be drawn with no data yet.
		cam.hold();
		BMAtmosphereChatActivity1 chart = start(BMAtmosphereChatActivity1.class, started(hub));
		chart.getWindow().getDecorView().draw(new Canvas()); // a device's first frame, before the camera answers
		cam.release();
		AtAndHuChart curves = (AtAndHuChart) chart.findViewById(R.id.bm_at_hu_id);
		// 24 hourly points per curve give 23 segments each, 46 red lines in all.
		await(() -> "23℃".equals(TestSupport.text(chart, R.id.bm_temperature)) && curves(drawn(curves)).size() == 2 * 23);
		// the points sit at their readings: the newest (23) between the labels 20 and 30, the
		// day's lowest (17, twelve hours before) between 10 and 20
		ShadowLegacyCanvas drawn = drawn(curves);
		// Segment 22 is the last temperature segment, so its stopY is the newest point; segment 11
		// starts at the twelfth point, twelve hours before the newest.
		float newest = curves(drawn).get(22).stopY, lowest = curves(drawn).get(11).startY;
		assertTrue(label(drawn, "30") < newest && newest < label(drawn, "20"));
		assertTrue(label(drawn, "20") < lowest && lowest < label(drawn, "10"));
		assertEquals("48%", TestSupport.text(chart, R.id.bm_humidity));

		BMAdvancedSetChangeActivity limits = start(BMAdvancedSetChangeActivity.class, page(12).putExtra("min_temp", 10)
				.putExtra("max_temp", 30).putExtra("min_humi", 30).putExtra("max_humi", 70));
		assertEquals("10", TestSupport.text(limits, R.id.mintemp));
		assertEquals("℃", TestSupport.text(limits, R.id.min_danwei));
		// A minimum humidity of 80 above the maximum of 70 is refused with a toast and the page
		// stays open.
		type(limits, R.id.minhumidity, "80");
		limits.findViewById(R.id.bm_right_bt).performClick();
		assertEquals(limits.getString(R.string.video_tips72), ShadowToast.getTextOfLatestToast());
		assertFalse(limits.isFinishing());
		type(limits, R.id.minhumidity, "40");
		limits.findViewById(R.id.bm_right_bt).performClick();
		// The limits are sent in the order min temperature, max temperature, min humidity, max
		// humidity.
		awaitInts("th.limits", 10, 30, 40, 70);
		assertTrue(limits.isFinishing());

		BMAdvancedSetChangeActivity record = start(BMAdvancedSetChangeActivity.class, page(7).putExtra("defaultValue", 0));
		tapRow(record, R.id.bm_list, 2);
		record.onBackPressed();
		awaitInts("record.mode", 0, 2);
		BMAdvancedSetChangeActivity alarm = start(BMAdvancedSetChangeActivity.class, page(8).putExtra("defaultValue", 0)
				.putExtra("alarm_out", 1).putExtra("email", 0).putExtra("record", 1).putExtra("snapshot", 0));
		// The alarm_out extra of 1 sets the switch checked.
		assertTrue(((CompoundButton) alarm.findViewById(R.id.alarm_out)).isChecked());
		tapRow(alarm, R.id.bm_list, 1);
		alarm.onBackPressed();
		awaitInts("alarm.temperature", 1, 1, 30, 0, 1, 0);
		// The result reports the tapped row as position 1.
		assertEquals(1, shadowOf(alarm).getResultIntent().getIntExtra("position", -1));
		BMAdvancedSetChangeActivity noise = start(BMAdvancedSetChangeActivity.class, page(9).putExtra("defaultValue", 0)
				.putExtra("alarm_out", 0).putExtra("email", 1).putExtra("record", 0).putExtra("snapshot", 1));
		tapRow(noise, R.id.bm_list, 3);
		noise.onBackPressed();
		awaitInts("alarm.noise", 125, 2, 0, 30, 1, 0, 1);

		BMTemperatureActivity unit = start(BMTemperatureActivity.class);
		assertTrue(shown(unit, R.id.centigrade_img));
		unit.findViewById(R.id.fahrenheit_layout).performClick();
		// The unit choice is stored in the app's preferences, which the next temperature screen
		// and the live view read.
		assertFalse(Utils.readCentigrade(app));
		assertTrue(shown(start(BMTemperatureActivity.class), R.id.fahrenheit_img));
		BMLiveViewActivity1 live = start(BMLiveViewActivity1.class);
		// 23 °C × 9 / 5 + 32 = 73.4, shown as 73 ℉.
		await(() -> "73 ℉".equals(TestSupport.text(live, R.id.wendu)));
		// page 12 in Fahrenheit shows the camera's Celsius limits converted and sends Celsius back
		BMAdvancedSetChangeActivity inF = start(BMAdvancedSetChangeActivity.class, page(12).putExtra("min_temp", 10)
				.putExtra("max_temp", 30).putExtra("min_humi", 30).putExtra("max_humi", 70));
		assertEquals("℉", TestSupport.text(inF, R.id.max_danwei));
		// 10 °C gives 50 ℉ and 30 °C gives 86 ℉; entering 59 ℉ sends (59 - 32) × 5 / 9 = 15 °C.
		assertEquals("50", TestSupport.text(inF, R.id.mintemp));
		assertEquals("86", TestSupport.text(inF, R.id.maxtemp));
		type(inF, R.id.mintemp, "59");
		inF.findViewById(R.id.bm_right_bt).performClick();
		awaitInts("th.limits", 15, 30, 30, 70);
	}

	/** A rename on the hub is refused when blank, else saved and bound at the account server under the new name. */
	@Test
	public void hubRenameBinds() throws Exception {
		// The account servers are started before connecting so ELSClient calls below are answered.
		StandIns.servers();
		connect("SETHUB00000000000001");
		assertEquals(200, ELSClient.register("hub@settings.example", "hubsecret", ""));
		// Storing the email marks this account as signed in, which the hub uses when binding on
		// save.
		app.getSharedPreferences("sp1215_account", Context.MODE_PRIVATE).edit().putString("email", "hub@settings.example").commit();
		BMEditDeviceActivity hub = start(BMEditDeviceActivity.class);
		// A name of spaces is blank after trimming, so save shows the toast and leaves mName
		// unchanged.
		type(hub, R.id.bm_name_edit, "  ");
		TestSupport.click(hub, R.string.save);
		assertEquals(hub.getString(R.string.tips_camera_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Settings hub", app.myCamera.mName);
		// Surrounding spaces are trimmed before the name is saved, both on the camera object and
		// in the stored camera list.
		type(hub, R.id.bm_name_edit, " Cot ");
		TestSupport.click(hub, R.string.save);
		assertEquals("Cot", app.myCamera.mName);
		assertTrue(app.getSharedPreferences("sp1210_camera_list", Context.MODE_PRIVATE).getString("key_local_save", "").contains("\"name\":\"Cot\""));
		// The bind happens in the background, so login is retried until the account lists exactly
		// this camera under the new alias.
		await(() -> {
			JSONArray bound = ELSClient.login(app, "hub@settings.example", "hubsecret", "");
			return bound.length() == 1 && "Cot".equals(bound.optJSONObject(0).optString("alias"))
					&& cam.uid.equals(bound.optJSONObject(0).optString("uid"));
		});
	}
}
