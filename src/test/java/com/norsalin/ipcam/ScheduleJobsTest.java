/*
 * Tests the motion, schedule, memory card and cruise screens against a camera whose settings
 * blocks are read through ScheduleMessages and LittleEndian at fixed byte offsets. Each test
 * connects with this class's connect, and several hold the camera so a screen can be driven before
 * any reply arrives, then release it; end releases it again and disconnects. Values are checked
 * both on the screen and in the camera's bytes, and several tests reopen a screen to see saved
 * values read back.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.checked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Monitor;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CamState;
import standin.LittleEndian;
import standin.ScheduleMessages;

/** Motion detection, schedules, memory card and cruise lists. */
@RunWith(AppTestRunner.class)
public class ScheduleJobsTest {

	private BabyMonitorApp app;
	private CamState cam;

	/** app.myCamera logged in to a stand-in camera, its firmware version read (as the live view does). */
	private MyCamera connect(String uid) {
		cam = StandIns.cameras().camera(uid);
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
		final MyCamera c = new MyCamera(cam.name, uid, "admin", cam.password, app);
		app.cameraList.add(c);
		app.myCamera = c;
		c.connect(uid);
		c.mModel = cam.model;
		c.start(0, "admin", cam.password);
		c.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, new byte[4]);
		// Waits until the device-info reply sets build 120.
		await(() -> c.version == 120);
		return c;
	}

	@After
	public void end() {
		// Releases the camera first, so a test that failed while holding it does not leave replies
		// pending.
		if (cam != null) cam.release();
		if (app != null) StandIns.disconnectAll(app);
	}

	private static void await(BooleanSupplier condition) {
		// waitFor returns whether the condition came true within 5000 ms; assertTrue turns a
		// timeout into a failure.
		assertTrue(TestSupport.waitFor(condition, 5000));
	}

	/** Lets layout passes and posted selection notices run. */
	private static void settle() {
		// Five 20 ms idles rather than one let work posted by a layout pass run in the next idle.
		for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	private static String toast() {
		// The wait's result is not checked, so after 5 s without a toast the caller gets null.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** An int of the camera's motion settings (the 807 layout). */
	private int motion(int off) {
		// Reads a little-endian int at byte offset off; the tests use offsets such as 4, 16, 20,
		// 24 and 36 to 80.
		return LittleEndian.getInt(ScheduleMessages.motion(cam), off);
	}

	private static void chooseItem(int position) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// getChildAt needs the row to be laid out; the idle runs the work the click posted.
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Drags a time picker up by n rows. */
	private static void pick(View picker, int n) {
		// Moves 40 dp per row, scaled by density: n = 7 at density 1 gives -280 px, negative
		// because the drag goes up; down, move and up follow at 0, 50 and 60 ms.
		float dy = -n * 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
	}

	/** Sensitivity and alarm links read, changed on page 5, seen back on the alarm screen and on the camera. */
	@Test
	public void motionSensitivityAndLinks() {
		connect("DSCHMOTION0000000001");
		Activity alarm = Robolectric.buildActivity(BmAlarmSettingActivity.class).setup().get();
		String[] levels = alarm.getResources().getStringArray(R.array.motion_detection);
		// motion(4) / 25 maps the stored sensitivity to a level: 100 / 25 is 4, so levels[4]; the
		// area row must be visible as well.
		await(() -> TestSupport.text(alarm, R.id.txtmotion).equals(levels[motion(4) / 25])
				&& alarm.findViewById(R.id.area).getVisibility() == View.VISIBLE);
		alarm.findViewById(R.id.MotionDetection).performClick();
		// The alarm screen opens page 5 for a result, and its intent carries from = 5.
		Intent page5 = shadowOf(alarm).getNextStartedActivityForResult().intent;
		assertEquals(5, page5.getIntExtra("from", 0));

		Activity change = Robolectric.buildActivity(BMAdvancedSetChangeActivity.class, page5).setup().get();
		CheckBox ftp = change.findViewById(R.id.ftp), out = change.findViewById(R.id.alarm_out);
		// The boxes start as the camera's ints at 20 and 16, with 1 meaning checked.
		assertEquals(motion(20) == 1, ftp.isChecked());
		assertEquals(motion(16) == 1, out.isChecked());
		ListView list = change.findViewById(R.id.bm_list);
		// Row 4 is chosen, which the camera later stores as 100 at offset 4.
		list.performItemClick(list.getChildAt(4), 4, 4);
		((EditText) change.findViewById(R.id.sensitivity)).setText("33");
		boolean ftpOn = !ftp.isChecked();
		ftp.setChecked(ftpOn);
		out.setChecked(false);
		// Leaving by back saves: 100 at offset 4, the FTP flag flipped, alarm out 0 and 33 in
		// element 4 of motion.extra.
		change.onBackPressed();
		assertTrue(change.isFinishing());
		await(() -> motion(4) == 100 && motion(20) == (ftpOn ? 1 : 0) && motion(16) == 0
				&& ((int[]) cam.settings.get("motion.extra"))[4] == 33);

		// Hands page 5's result to the alarm screen, which shows level 4 at once; a new alarm
		// screen then reads the same from the camera.
		shadowOf(alarm).receiveResult(page5, Activity.RESULT_OK, shadowOf(change).getResultIntent());
		assertEquals(levels[4], TestSupport.text(alarm, R.id.txtmotion));
		Activity again = Robolectric.buildActivity(BmAlarmSettingActivity.class).setup().get();
		await(() -> TestSupport.text(again, R.id.txtmotion).equals(levels[4]));
	}

	/** The three areas read, moved, an invalid one refused, then saved to the camera. */
	@Test
	public void motionAreasEditedAndSaved() {
		connect("DSCHMOTION0000000001");
		// Offsets 36 and 52 as stored before editing; the left bar drives 36 and the top bar 52,
		// as the save below shows.
		int left1 = motion(36), top2 = motion(52);
		cam.hold();
		Activity a = Robolectric.buildActivity(SI_MotionAreaSettingActivity.class).setup().get();
		SeekBar left = a.findViewById(R.id.seekBar_top), top = a.findViewById(R.id.seekBar_left);
		SeekBar right = a.findViewById(R.id.seekBar_bottom);
		// the wait dialog cancelled before the areas come: taps on save, an area and a bar do nothing
		ShadowDialog.getLatestDialog().cancel();
		TestSupport.click(a, R.string.save);
		a.findViewById(R.id.rb_rect2).performClick();
		left.setProgress(7);
		cam.release();
		// After release the screen fills from the camera: rect1 selected and the bar at the stored
		// value, not the 7 set while waiting.
		await(() -> checked(a, R.id.rb_rect1) && left.getProgress() == left1);
		left.setProgress(left1 + 5);
		// Switching areas keeps the edit to rect1 and shows rect2's stored top.
		a.findViewById(R.id.rb_rect2).performClick();
		assertEquals(top2, top.getProgress());
		top.setProgress(top2 + 7);
		a.findViewById(R.id.rb_rect3).performClick();
		left.setProgress(50);
		// In rect3 the left value 50 exceeds the right value 40, so save is refused and offset 36
		// keeps its old value.
		right.setProgress(40);
		ShadowToast.reset();
		TestSupport.click(a, R.string.save);
		assertEquals("Rect 3 data invalid, unable to save", ShadowToast.getTextOfLatestToast());
		assertEquals(left1, motion(36));

		// With right at 300 all three areas save: 36 and 52 get the edits, 44 gets 50 and 68 gets
		// 300.
		right.setProgress(300);
		ShadowToast.reset();
		TestSupport.click(a, R.string.save);
		assertEquals(a.getString(R.string.warn_operation_succeeded), toast());
		assertEquals(left1 + 5, motion(36));
		assertEquals(top2 + 7, motion(52));
		assertEquals(50, motion(44));
		assertEquals(300, motion(68));
	}

	/** The orphan MotionAreaActivity reads the areas on the first frame and saves its edits. */
	@Test
	public void motionAreaMonitorSaves() {
		// startShow supplies the frames the monitor waits for before it reads the areas.
		connect("DSCHMOTION0000000001").startShow(0, true);
		int x1 = motion(36), y1 = motion(48), x2 = motion(60), y2 = motion(72);
		ActivityController<MotionAreaActivity> screen = Robolectric.buildActivity(MotionAreaActivity.class).setup();
		MotionAreaActivity a = screen.get();
		Monitor monitor = a.findViewById(R.id.monitor);
		// The monitor's first area matches offsets 36 and 72 once the areas are read.
		await(() -> monitor.getStartX1() == x1 && monitor.getStopY1() == y2);
		((Spinner) a.findViewById(R.id.position_spinner)).setSelection(2);
		settle();
		// With position 2 chosen, detect_all sets offsets 68 and 80 to 1000 while 36, 48 and 60
		// keep their read values.
		a.findViewById(R.id.detect_all).performClick();
		ShadowToast.reset();
		TestSupport.click(a, R.string.save);
		assertEquals("Save Successfully", toast());
		assertEquals(x1, motion(36));
		assertEquals(y1, motion(48));
		assertEquals(x2, motion(60));
		assertEquals(1000, motion(68));
		assertEquals(1000, motion(80));
		TestSupport.closeReleases(screen, app.myCamera);
	}

	/** The record schedule read; a tapped day and a picked hour reach the camera. */
	@Test
	public void recordScheduleDayAndHour() {
		connect("DSCHSCHEDULE00000001");
		// A copy of the schedule bytes as first read, kept apart from the array later taps change.
		byte[] was = ScheduleMessages.schedule(cam, "schedule.record").clone();
		cam.hold();
		Activity a = Robolectric.buildActivity(RecordScheduleTimeActivity.class, new Intent().putExtra("type", 0)).setup().get();
		a.findViewById(R.id.sunday).performClick(); // before the camera's schedule: nothing changes
		cam.release();
		// Times are stored as text: bytes 8-9 hold the start hour and 17-18 the end minute, so
		// these showing means the screen is filled.
		await(() -> TestSupport.text(a, R.id.startHourTv).equals(new String(was, 8, 2)) && TestSupport.text(a, R.id.endMinTv).equals(new String(was, 17, 2)));
		assertEquals(View.GONE, a.findViewById(R.id.enablecb).getVisibility());
		// Bytes 1 and 2 are the Sunday and Monday flags; 1 shows the day's mark.
		assertEquals(was[2] == 1, a.findViewById(R.id.selectMonday).isShown());
		assertEquals(was[1] == 1, a.findViewById(R.id.selectSunday).isShown());

		ShadowToast.reset();
		// Now the tap toggles Sunday on the camera: byte 1 flips and success is reported.
		a.findViewById(R.id.sunday).performClick();
		assertEquals(a.getString(R.string.success), toast());
		assertEquals(was[1] == 1 ? 0 : 1, ScheduleMessages.schedule(cam, "schedule.record")[1]);
		a.findViewById(R.id.startTimeLayout).performClick();
		// Dragging 7 rows sets start hour 07; bytes 8-12 become "07:" with the minutes from bytes
		// 11-12 kept.
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.startTimeHour), 7);
		assertEquals("07", TestSupport.text(a, R.id.startHourTv));
		await(() -> new String(ScheduleMessages.schedule(cam, "schedule.record"), 8, 5).equals("07:" + new String(was, 11, 2)));
	}

	/** The alarm schedule with its enable box; an end hour and a day reach the camera. */
	@Test
	public void alarmScheduleEnableAndHour() {
		connect("DSCHSCHEDULE00000001");
		// Type 3 is the alarm schedule, with a visible enable box whose flag the camera keeps
		// under schedule.alarm.3.enable.
		Activity a = Robolectric.buildActivity(RecordScheduleTimeActivity.class, new Intent().putExtra("type", 3)).setup().get();
		assertEquals(a.getString(R.string.alarm_schedule), TestSupport.text(a, R.id.schedule));
		await(() -> checked(a, R.id.enablecb) && TestSupport.text(a, R.id.endHourTv).equals("18"));
		a.findViewById(R.id.enablecb).performClick();
		await(() -> Integer.valueOf(0).equals(cam.settings.get("schedule.alarm.3.enable")));
		a.findViewById(R.id.endTimeLayout).performClick();
		// Dragging 22 rows sets the end hour to 22; bytes 14-18 become "22:30", keeping the stored
		// minutes.
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.startTimeHour), 22);
		await(() -> new String(ScheduleMessages.schedule(cam, "schedule.alarm.3"), 14, 5).equals("22:30"));
		a.findViewById(R.id.Saturday).performClick();
		// Byte 7 is Saturday's flag.
		await(() -> ScheduleMessages.schedule(cam, "schedule.alarm.3")[7] == 1);
		assertTrue(a.findViewById(R.id.selectSaturday).isShown());
	}

	/** Capacity shown; overwrite, alarm recording, snapshot, durations and audio changed; format asks, then reports. */
	@Test
	public void memoryCardSettingsAndFormat() throws InterruptedException {
		connect("DSCHSDCARD0000000001");
		// A copy of the card block before the screen opens, to show the spinners' first selections
		// sent nothing.
		byte[] card = ScheduleMessages.overwrite(cam).clone();
		// Capacity shows free then total: total 1000 and used 200 would give "800/1000".
		String capacity = (cam.sdTotalMB - cam.sdUsedMB()) + "/" + cam.sdTotalMB;
		cam.hold();
		Activity a = Robolectric.buildActivity(MemoryCardActivity.class).setup().get();
		Spinner alarmLength = a.findViewById(R.id.duration_spinner), fileLength = a.findViewById(R.id.manu_duration_spinner);
		settle(); // the spinners report their first selection before the camera answers
		cam.release();
		Thread.sleep(500); // the camera takes all it was sent; the screen has not read its answer yet
		// The block is unchanged even though the spinners reported their first selections while
		// the camera was held.
		assertArrayEquals(card, ScheduleMessages.overwrite(cam));
		// the stand-in's defaults: recording on alarm and sound recording on
		await(() -> TestSupport.text(a, R.id.sd_capacity).equals(capacity) && fileLength.getSelectedItemPosition() == card[17] - 1
				&& checked(a, R.id.tb_alarmRecordSD) && checked(a, R.id.tb_recordaudioenable));
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout).getVisibility());
		// Alarm length position is byte 20 minus 6, and file length position is byte 17 minus 1.
		assertEquals(card[20] - 6, alarmLength.getSelectedItemPosition());
		assertEquals(card[0] == 1, checked(a, R.id.tb_outoOverwrite));
		assertEquals(card[18] == 1, checked(a, R.id.tb_snapshot));

		a.findViewById(R.id.tb_outoOverwrite).performClick();
		a.findViewById(R.id.tb_snapshot).performClick();
		a.findViewById(R.id.tb_alarmRecordSD).performClick();
		a.findViewById(R.id.tb_recordaudioenable).performClick();
		// Position 9 is stored as 15 (9 + 6) and file length position 29 as 30 (29 + 1).
		alarmLength.setSelection(9);
		fileLength.setSelection(29);
		settle();
		await(() -> {
			byte[] o = ScheduleMessages.overwrite(cam);
			// Overwrite and snapshot flip and byte 16 stays; the alarm recording box clears offset
			// 24 of the motion block and sound recording sets sd.audio to 0.
			return o[0] == 1 - card[0] && o[18] == 1 - card[18] && o[16] == card[16] && o[17] == 30 && o[20] == 15
					&& motion(24) == 0 && cam.settings.get("sd.audio").equals(0);
		});

		ShadowToast.reset();
		a.findViewById(R.id.formatsdcardlayout).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.video_tips3), shadowOf(ask).getMessage().toString());
		assertTrue(new File(cam.sdDir, "video").exists());
		// The positive button formats here; afterwards the card folder is empty.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.format_success), toast());
		assertEquals(0, cam.sdDir.list().length);

		// a camera's alarm recording longer than the list's 25 s shows as the longest
		LittleEndian.putInt(ScheduleMessages.overwrite(cam), 20, 30);
		Activity longer = Robolectric.buildActivity(MemoryCardActivity.class).setup().get();
		Spinner longest = longer.findViewById(R.id.duration_spinner);
		// 30 gives position 19, the last row, which holds 25 (19 + 6).
		await(() -> longest.getSelectedItemPosition() == 19);
		settle();
	}

	/** Ten records listed, a cruise started and stopped, one edited and saved to the camera. */
	@Test
	public void cruiseListRunAndEdit() {
		connect("DSCHCRUISE0000000001");
		// Writes a 32-byte name at 4 + 2 * 72 + 4 = 152, which the screen shows as list entry 2.
		LittleEndian.putText(ScheduleMessages.cruise(cam), 4 + 2 * 72 + 4, "K\u00fcche Ost", 32);
		ActivityController<CruiseListActivity> first = Robolectric.buildActivity(CruiseListActivity.class).setup();
		CruiseListActivity list = first.get();
		ListView rows = list.findViewById(R.id.list);
		await(() -> rows.getAdapter().getCount() == 10);
		settle();
		assertEquals("Route A", ((TextView) rows.getChildAt(0)).getText().toString());
		// Entry 9 is named InValid; entry 2 has the name written above.
		assertEquals("InValid", list.list.get(9).name);
		assertEquals("K\u00fcche Ost", list.list.get(2).name);
		// the camera answers a second list request
		String[] names = list.list_valid;
		app.myCamera.sendIOCtrl(0, 61908, new byte[4]);
		// A reference comparison: the second reply replaces list_valid with a new array, and the
		// list still holds 10 records.
		await(() -> list.list_valid != names);
		assertEquals(10, list.list.size());
		TestSupport.click(list, R.string.schedule_run);
		chooseItem(2);
		// Run item 2 stores 1 at offset 0 and item 0 later stores -1; the reopened screen shows
		// row 1 checked.
		await(() -> LittleEndian.getInt(ScheduleMessages.cruise(cam), 0) == 1);
		first.pause().stop();
		CruiseListActivity running = Robolectric.buildActivity(CruiseListActivity.class).setup().get();
		ListView rows2 = running.findViewById(R.id.list);
		await(() -> rows2.getAdapter().getCount() == 10);
		settle();
		assertTrue(((CheckedTextView) rows2.getChildAt(1)).isChecked());
		assertFalse(((CheckedTextView) rows2.getChildAt(0)).isChecked());
		TestSupport.click(running, R.string.schedule_run);
		chooseItem(0);
		await(() -> LittleEndian.getInt(ScheduleMessages.cruise(cam), 0) == -1);

		// Clicking row 0 starts the edit screen for that record.
		rows2.performItemClick(rows2.getChildAt(0), 0, 0);
		Intent edit = shadowOf(running).getNextStartedActivity();
		ActivityController<CruiseInfoActivity> infoScreen = Robolectric.buildActivity(CruiseInfoActivity.class, edit).setup();
		Activity info = infoScreen.get();
		// The first preset field shows 1 with its validity once the camera answers.
		await(() -> TestSupport.text(info, R.id.preTV1).equals("1Valid"));
		infoScreen.pause().resume();
		info.findViewById(R.id.preTV4).performClick();
		chooseItem(4);
		info.findViewById(R.id.speed1).performClick();
		chooseItem(7);
		((CheckBox) info.findViewById(R.id.cb4)).setChecked(true);
		((EditText) info.findViewById(R.id.time2)).setText("12");
		((EditText) info.findViewById(R.id.name)).setText("Hall loop");
		// Save finishes the screen; the record then holds "Hall loop" at byte 8 and the chosen
		// values 7 at 43, 12 at 46, 1 at 52 and 4 at 53.
		TestSupport.click(info, R.string.save);
		await(info::isFinishing);
		byte[] r = ScheduleMessages.cruise(cam);
		assertEquals("Hall loop", LittleEndian.getText(r, 8, 32));
		assertEquals(7, r[4 + 36 + 3]);
		assertEquals(12, r[4 + 36 + 4 + 2]);
		assertEquals(1, r[4 + 36 + 12]);
		assertEquals(4, r[4 + 36 + 12 + 1]);

		// the camera is away: no list and no preset validity come back
		StandIns.disconnectAll(app);
		Activity slow = Robolectric.buildActivity(CruiseInfoActivity.class, edit).setup().get();
		slow.findViewById(R.id.preTV1).performClick();
		// With the camera gone, preset picks still work: row 2 shows 3.
		chooseItem(2);
		assertEquals("3", TestSupport.text(slow, R.id.preTV1));
		((EditText) slow.findViewById(R.id.time1)).setText("");
		TestSupport.click(slow, R.string.save);
		// An empty time is refused, naming the allowed range 0 to 127.
		assertEquals("Time must be 0 to 127", ShadowToast.getTextOfLatestToast());
		CruiseListActivity empty = Robolectric.buildActivity(CruiseListActivity.class).setup().get();
		TestSupport.click(empty, R.string.schedule_run);
		// With no list from the camera, the run dialog offers a single row.
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
	}
}
