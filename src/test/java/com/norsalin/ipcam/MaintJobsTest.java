/*
 * Drives the maintenance screens against a camera whose state, a CamState, the tests read and
 * change directly. Each test first connects app.myCamera and waits for the firmware build, then
 * builds an activity with Robolectric, types or clicks, and checks toasts, dialogs and the
 * camera's settings map. The @After hook disconnects the app's cameras through StandIns so the
 * next test starts without a session. connect and awaitToast are static so MaintServerJobsTest can
 * reuse them.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.await;
import static com.norsalin.ipcam.TestSupport.checked;
import static com.norsalin.ipcam.TestSupport.text;
import static com.norsalin.ipcam.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsalin.ipcam.mycamera.MyCamera;

import java.util.concurrent.TimeUnit;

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

/** Reset, reboot, backup and restore; the e-mail form (EmailSettingActivity); FTP. */
@RunWith(AppTestRunner.class)
public class MaintJobsTest {

	private BabyMonitorApp app;
	private CamState cam;

	/** app.myCamera logged in to a stand-in camera, its firmware version read from the 817 reply. */
	static MyCamera connect(BabyMonitorApp app, CamState cam) {
		// Registered in cameraList and as app.myCamera before any screen is built, because the
		// activities in these tests are started without naming a camera.
		final MyCamera c = new MyCamera(cam.name, cam.uid, "admin", cam.password, app);
		c.mModel = cam.model;
		app.cameraList.add(c);
		app.myCamera = c;
		c.connect(cam.uid);
		c.start(0, "admin", cam.password);
		c.sendIOCtrl(0, 816, new byte[4]);
		final int build = Integer.parseInt(cam.version.substring(cam.version.lastIndexOf('.') + 1));
		// Waits until the reply to the 816 request has set c.version, so screens opened afterwards
		// see the build.
		await(() -> c.version == build);
		return c;
	}

	private MyCamera connect(String uid) {
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
		cam = StandIns.cameras().camera(uid);
		return connect(app, cam);
	}

	@After
	public void end() {
		// Only set once a test has connected, so a test that failed before connecting leaves the
		// application alone.
		if (app != null) StandIns.disconnectAll(app);
	}

	static void awaitToast(Activity a, String text) {
		// Resetting after the match keeps a later wait from being satisfied by this same toast.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Confirms the dialog asking the given question; the reply's dialog then counts down 60 s and goes home. */
	private void confirmAndCountDown(Activity reset, int question, int tips) {
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(reset.getString(question), shadowOf(ask).getMessage().toString());
		// The negative button is the one that confirms on this screen; the camera's reply then
		// brings a second dialog with the countdown.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Polls until the newest dialog has a timeTV view, which tells the countdown dialog apart
		// from the confirmation.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.timeTV) != null);
		Dialog count = ShadowDialog.getLatestDialog();
		assertEquals(reset.getString(tips), ((TextView) count.findViewById(R.id.tips)).getText().toString());
		assertEquals("60", ((TextView) count.findViewById(R.id.timeTV)).getText().toString());
		// Advances the main looper by 10 s of simulated time; a count from 41 to 59 passes, and no
		// screen may have started yet.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		int left = Integer.parseInt(((TextView) count.findViewById(R.id.timeTV)).getText().toString());
		assertTrue(left < 60 && left > 40);
		assertNull(shadowOf(reset).getNextStartedActivity());
		// Another 51 s brings the total to 61 s, past the 60 s count, so the dialog must be
		// closed, the home screen started and the reset screen finishing.
		ShadowLooper.idleMainLooper(51, TimeUnit.SECONDS);
		assertFalse(count.isShowing());
		assertEquals(BMHomeActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reset.isFinishing());
		// The last broadcast sent through the application must be the home request carrying this
		// camera's uid.
		Intent home = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("go_back_home_activity", home.getAction());
		assertEquals(cam.uid, home.getStringExtra("dev_uid"));
	}

	/** Factory reset and reboot, each confirmed, counted down and then home; backup and restore. */
	@Test
	public void resetRebootBackupRestore() {
		final MyCamera c = connect("MNTRESET000000000001");
		// A marker setting: backup captures 7, the change to 8 is undone by restore, and factory
		// reset removes the key.
		cam.settings.put("maint.test", 7);
		Activity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		assertEquals(reset.getString(R.string.reset), text(reset, R.id.bm_title_text));
		// The backup and restore row is visible on this camera.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.backup).getVisibility());
		TestSupport.click(reset, R.string.maint_backup);
		awaitToast(reset, reset.getString(R.string.video_tips39));
		cam.settings.put("maint.test", 8);
		TestSupport.click(reset, R.string.maint_restore);
		awaitToast(reset, reset.getString(R.string.video_tips40));
		// Restore brought back the value saved by backup, not the 8 written after it.
		assertEquals(7, cam.settings.get("maint.test"));

		TestSupport.click(reset, R.string.maint_factory);
		confirmAndCountDown(reset, R.string.video_tips37, R.string.video_tips41);
		// The factory reset cleared the marker from the camera's settings.
		assertNull(cam.settings.get("maint.test"));
		// The camera goes offline after the reset, and the client's status then returns to online
		// without the test reconnecting.
		await(() -> !cam.online);
		await(() -> "online".equals(c.exportStatus()));

		// A fresh ResetActivity is needed because the first one finished when the countdown went
		// home; the controller is kept for closeReleases.
		ActivityController<ResetActivity> reboot = Robolectric.buildActivity(ResetActivity.class).setup();
		reset = reboot.get();
		TestSupport.click(reset, R.string.maint_reboot);
		confirmAndCountDown(reset, R.string.video_tips38, R.string.video_tips42);
		TestSupport.closeReleases(reboot, c);
		// the camera dropped the session and is back
		await(() -> !"online".equals(c.exportStatus()));
		await(() -> "online".equals(c.exportStatus()));
	}

	/** EmailSettingActivity saves the whole form to the camera and reads it back. */
	@Test
	public void emailSettingFormSavedAndRead() {
		MyCamera c = connect("MNTMAILFORM000000001");
		// The controller is kept so this form can be closed before a second one reads the saved
		// values.
		ActivityController<EmailSettingActivity> first = Robolectric.buildActivity(EmailSettingActivity.class).setup();
		Activity form = first.get();
		int[] ids = { R.id.edit_SendPeople, R.id.edit_SendBox, R.id.smsPeople_EditOne, R.id.smsPeople_EditTwo,
				R.id.smsPeople_EditThree, R.id.edit_server, R.id.smsPort, R.id.edit_SmtpUser, R.id.edit_SmtpPassword };
		// The first value has a non-ASCII letter, so the round trip also covers text beyond plain
		// ASCII.
		String[] values = { "K\u00fcche cam", "cam@mail.example", "mum@mail.example", "dad@mail.example", "nan@mail.example",
				"smtp.mail.example", "587", "camuser", "campass" };
		// Port "0" in the field shows the camera's reply has filled the form before anything is
		// typed.
		await(() -> text(form, R.id.smsPort).equals("0"));
		// An empty port is refused before anything is sent, so the toast is checked without
		// waiting.
		type(form, R.id.smsPort, "");
		TestSupport.click(form, R.string.maint_save);
		assertEquals("Port must be a number", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
		// All three boxes are turned on so the read-back can show each flag came through.
		for (int id : new int[] { R.id.email_enable, R.id.sms_SSL, R.id.sms_Check }) ((CheckBox) form.findViewById(id)).setChecked(true);
		TestSupport.click(form, R.string.maint_save);
		awaitToast(form, "Saved Successfully");
		assertEquals("smtp.mail.example", cam.settings.get("mail.server"));
		// The port reaches the camera as the integer 587, not as text.
		assertEquals(587, cam.settings.get("mail.port"));
		TestSupport.closeReleases(first, c);

		Activity again = Robolectric.buildActivity(EmailSettingActivity.class).setup().get();
		// The second screen reads the form from the camera; port 587 in place of 0 shows the reply
		// arrived, then every field must equal what was typed.
		await(() -> text(again, R.id.smsPort).equals("587"));
		for (int i = 0; i < ids.length; i++) assertEquals(values[i], text(again, ids[i]));
		assertTrue(checked(again, R.id.email_enable) && checked(again, R.id.sms_SSL) && checked(again, R.id.sms_Check));
	}

	/** FTP server, port, user, password, folder, mode and upload types saved and read back; over 32 characters refused. */
	@Test
	public void ftpSettingsSavedAndRead() {
		MyCamera c = connect("MNTFTP00000000000001");
		// the camera uploads pictures
		c.sendIOCtrl(0, 806, new byte[4]);
		await(() -> cam.settings.get("motion") != null);
		LittleEndian.putInt((byte[]) cam.settings.get("motion"), 20, 1);
		ActivityController<FtpSettingActivity> first = Robolectric.buildActivity(FtpSettingActivity.class).setup();
		Activity ftp = first.get();
		await(() -> text(ftp, R.id.ftp_port).equals("0") && checked(ftp, R.id.upload_image));
		assertFalse(checked(ftp, R.id.upload_video) || checked(ftp, R.id.ftp));
		// The upload group stays hidden until the ftp box is checked.
		assertEquals(View.GONE, ftp.findViewById(R.id.upload).getVisibility());
		type(ftp, R.id.ftp_server, "ftp.example");
		type(ftp, R.id.ftp_port, "2121");
		// The user name is 33 characters, one over the 32 allowed.
		type(ftp, R.id.ftp_user, "u23456789012345678901234567890123");
		type(ftp, R.id.ftp_password, "ftppass");
		type(ftp, R.id.upload_folder, "/alarms");
		ftp.findViewById(R.id.pasv).performClick();
		((CheckBox) ftp.findViewById(R.id.ftp)).setChecked(true);
		assertEquals(View.VISIBLE, ftp.findViewById(R.id.upload).getVisibility());
		((CheckBox) ftp.findViewById(R.id.upload_video)).setChecked(true);
		TestSupport.click(ftp, R.string.maint_save);
		// The too-long user name is refused and nothing reaches the camera.
		assertEquals("User Name length max 32", ShadowToast.getTextOfLatestToast());
		assertNull(cam.settings.get("ftp.server"));

		type(ftp, R.id.ftp_user, "camera");
		// This folder is 68 characters, over the 64 bytes allowed.
		type(ftp, R.id.upload_folder, "/alarms/kinderzimmer-k\u00fcche/camera-one/motion-pictures/2024-06/day-14");
		TestSupport.click(ftp, R.string.maint_save);
		assertEquals("Upload Folder length max 64 bytes", ShadowToast.getTextOfLatestToast());
		// A short folder with a non-ASCII letter passes; the port is then emptied to hit the
		// number check.
		type(ftp, R.id.upload_folder, "/alarms/k\u00fcche");
		type(ftp, R.id.ftp_port, "");
		TestSupport.click(ftp, R.string.maint_save);
		assertEquals("Port must be a number", ShadowToast.getTextOfLatestToast());
		assertNull(cam.settings.get("ftp.server"));
		type(ftp, R.id.ftp_port, "2121");
		TestSupport.click(ftp, R.string.maint_save);
		awaitToast(ftp, ftp.getString(R.string.video_tips26));
		// With video upload added, the int at byte 20 of the camera's motion block goes from 1 to
		// 3.
		await(() -> LittleEndian.getInt((byte[]) cam.settings.get("motion"), 20) == 3);
		TestSupport.closeReleases(first, c);

		Activity again = Robolectric.buildActivity(FtpSettingActivity.class).setup().get();
		await(() -> text(again, R.id.ftp_port).equals("2121") && checked(again, R.id.upload_video));
		assertEquals("ftp.example", text(again, R.id.ftp_server));
		assertEquals("camera", text(again, R.id.ftp_user));
		assertEquals("ftppass", text(again, R.id.ftp_password));
		assertEquals("/alarms/k\u00fcche", text(again, R.id.upload_folder));
		// The earlier click on pasv left pasv checked and port unchecked in the saved mode.
		assertTrue(checked(again, R.id.pasv) && !checked(again, R.id.port));
		assertTrue(checked(again, R.id.ftp) && checked(again, R.id.upload_image));
		assertEquals(View.VISIBLE, again.findViewById(R.id.upload).getVisibility());
	}
}
