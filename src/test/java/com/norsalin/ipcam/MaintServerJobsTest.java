/*
 * Tests the screens that talk to servers as well as the camera: the camera password change with
 * its account binding, firmware upgrade against the offered version, and alarm mail set up through
 * a provider list. start brings up the servers before each test and end disconnects the cameras
 * afterwards. Each test connects through MaintJobsTest.connect, builds activities with
 * Robolectric, and checks toasts together with the camera's state and, for the password, the
 * account server's list.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.MaintJobsTest.awaitToast;
import static com.norsalin.ipcam.TestSupport.await;
import static com.norsalin.ipcam.TestSupport.text;
import static com.norsalin.ipcam.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CamState;
import standin.ServerStandIns;

/** Camera password, firmware upgrade and alarm mail (EmailSelectActivity, EmailAccountAndPwdActivity), with the servers. */
@RunWith(AppTestRunner.class)
public class MaintServerJobsTest {

	private BabyMonitorApp app;

	@Before
	public void start() {
		// The servers are started before the application is fetched and before any test connects.
		StandIns.servers();
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void end() {
		StandIns.disconnectAll(app);
	}

	private CamState cam(String uid) {
		return StandIns.cameras().camera(uid);
	}

	private static void clickText(Activity a, String text) {
		// Finds the view showing this text anywhere in the window and clicks it; idling the main
		// looper then runs the work the click posted.
		TestSupport.withText(a.getWindow().getDecorView(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Empty fields and a mismatch warn; the change reaches the camera, is saved and bound again; the old password fails. */
	@Test
	public void cameraPasswordChanged() throws Exception {
		CamState cam = cam("MNTPWD00000000000001");
		MaintJobsTest.connect(app, cam);
		// Registers the owner account on the account server; 200 is the status expected for
		// success.
		assertEquals(200, ELSClient.register("maint.owner@mail.example", "ownerpass", ""));
		// Stores the owner's address under the account preferences, the same address the later
		// login uses to check the binding.
		app.getSharedPreferences("sp1215_account", Context.MODE_PRIVATE).edit().putString("email", "maint.owner@mail.example").commit();
		Activity a = Robolectric.buildActivity(SP_ChangePassword_Activity.class).setup().get();
		// Each step pairs the field typed before save with the warning expected: step 0 types
		// nothing and gets the empty camera password warning, step 1 puts "oldpass1" in editText4
		// and gets the empty new password warning, and so on until step 3 puts "newpass3" in
		// editText7 against "newpass2" in editText3 and gets the mismatch warning.
		int[][] steps = { { 0, R.string.warn_camera_password_empty }, { R.id.editText4, R.string.warn_new_password_empty },
				{ R.id.editText3, R.string.warn_new_password2_empty }, { R.id.editText7, R.string.warn_two_new_password_different } };
		String[] entries = { "", "oldpass1", "newpass2", "newpass3" };
		for (int i = 0; i < steps.length; i++) {
			// Step 0 has id 0 and no entry, so nothing is typed for it.
			if (i > 0) type(a, steps[i][0], entries[i]);
			TestSupport.click(a, R.string.maint_save);
			assertEquals(a.getString(steps[i][1]), ShadowToast.getTextOfLatestToast());
		}
		// A wrong old password with matching new ones fails at the camera, which keeps oldpass1.
		type(a, R.id.editText4, "wrongpass");
		type(a, R.id.editText7, "newpass2");
		TestSupport.click(a, R.string.maint_save);
		awaitToast(a, a.getString(R.string.warn_change_password_failed));
		assertEquals("oldpass1", cam.password);

		type(a, R.id.editText4, "oldpass1");
		TestSupport.click(a, R.string.maint_save);
		awaitToast(a, a.getString(R.string.warn_change_password_succeeded));
		assertEquals("newpass2", cam.password);
		// Both the in-memory camera and the camera list saved in preferences must carry the new
		// password.
		await(() -> "newpass2".equals(app.myCamera.mPwd) && app.getSharedPreferences("sp1210_camera_list", 0).getString("key_local_save", "").contains("\"newpass2\""));
		await(() -> {
			JSONArray bound = ELSClient.login(app, "maint.owner@mail.example", "ownerpass", "");
			// The pattern needs the uid and then "newpass2" inside the same JSON object, since
			// [^}]* cannot cross a closing brace.
			return bound != null && bound.toString().matches(".*\"uid\":\"MNTPWD00000000000001\"[^}]*\"password\":\"newpass2\".*");
		});

		// A separate session with the old password must be turned away; the finally block
		// disconnects it even when the wait fails.
		MyCamera old = new MyCamera(cam.name, cam.uid, "admin", "oldpass1", app);
		try {
			old.connect(cam.uid);
			old.start(0, "admin", "oldpass1");
			await(() -> "password wrong".equals(old.exportStatus()));
		} finally {
			old.disconnect();
		}
	}

	/** Versions shown; an older camera upgrades; equal and newer refused; recover; the automatic-upgrade hour. */
	@Test
	public void firmwareUpgrade() {
		CamState cam = cam("MNTUPOLD000000000001");
		MaintJobsTest.connect(app, cam);
		Activity a = Robolectric.buildActivity(BMUpgradeActivity.class).setup().get();
		// The camera runs build 150 and the server offers 160, so the recover button is shown and
		// the automatic-upgrade hour starts disabled.
		await(() -> text(a, R.id.cur_version).equals("150") && text(a, R.id.latest_version).equals("160"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_recover).getVisibility());
		assertEquals(a.getString(R.string.disable), text(a, R.id.unit_hour));
		a.findViewById(R.id.btn_upgrade).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.video_tips21), shadowOf(ask).getMessage().toString());
		// The negative button confirms; success is reported by toast and the camera's version
		// becomes 2.0.1.160.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitToast(a, a.getString(R.string.video_tips26));
		assertEquals("2.0.1.160", cam.version);

		a.findViewById(R.id.unit_hour).performClick();
		ListView hours = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Choosing row 4 of the hour list shows 03:00 at once and sends it, confirmed by the
		// success toast.
		hours.performItemClick(hours.getChildAt(4), 4, 4);
		assertEquals("03:00", text(a, R.id.unit_hour));
		awaitToast(a, a.getString(R.string.video_tips26));

		Activity again = Robolectric.buildActivity(BMUpgradeActivity.class).setup().get();
		// A new screen reads 160 for both versions and the hour saved before.
		await(() -> text(again, R.id.cur_version).equals("160") && text(again, R.id.latest_version).equals("160"));
		assertEquals("03:00", text(again, R.id.unit_hour));
		// Upgrading to an equal version is refused at once with video_tips19, without a dialog.
		again.findViewById(R.id.btn_upgrade).performClick();
		assertEquals(a.getString(R.string.video_tips19), ShadowToast.getTextOfLatestToast());
		// Recover is still allowed at an equal version and leaves the version as it was.
		again.findViewById(R.id.btn_recover).performClick();
		awaitToast(a, a.getString(R.string.video_tips26));
		assertEquals("2.0.1.160", cam.version);

		StandIns.disconnectAll(app);
		// A camera running build 170, newer than the offered 160, replaces the first; upgrading it
		// is refused with video_tips20.
		MaintJobsTest.connect(app, cam("MNTUPNEW000000000001"));
		ActivityController<BMUpgradeActivity> screen = Robolectric.buildActivity(BMUpgradeActivity.class).setup();
		Activity newer = screen.get();
		await(() -> text(newer, R.id.cur_version).equals("170") && text(newer, R.id.latest_version).equals("160"));
		newer.findViewById(R.id.btn_upgrade).performClick();
		assertEquals(a.getString(R.string.video_tips20), ShadowToast.getTextOfLatestToast());
		TestSupport.closeReleases(screen, app.myCamera);
	}

	/** Opens the account screen from the button or address with this text; the select screen pauses. */
	private static ActivityController<EmailAccountAndPwdActivity> open(ActivityController<EmailSelectActivity> select, String text) {
		clickText(select.get(), text);
		// The select screen is paused before the account screen is built from the intent it
		// started, so it can later be resumed in back.
		select.pause();
		return Robolectric.buildActivity(EmailAccountAndPwdActivity.class, shadowOf(select.get()).getNextStartedActivity()).setup();
	}

	/** Back from the account screen to the select screen, which asks the camera again. */
	private static void back(ActivityController<EmailAccountAndPwdActivity> account, ActivityController<EmailSelectActivity> select,
			String shown) {
		// The account screen is torn down before the select screen resumes; the wait holds until
		// the address shown matches the camera's answer.
		account.pause().stop().destroy();
		select.resume();
		await(() -> text(select.get(), R.id.email).equals(shown));
	}

	/** A provider's account and receivers set; the camera's address shown; test mail failed with its error, then sent; clear. */
	@Test
	public void alarmMail() {
		CamState cam = cam("MNTMAIL0000000000001");
		MaintJobsTest.connect(app, cam);
		// The camera's mailbox value is what the select screen shows as its address.
		cam.settings.put("mail.box", "nursery");
		ActivityController<EmailSelectActivity> select = Robolectric.buildActivity(EmailSelectActivity.class).setup();
		assertEquals(select.get().getString(R.string.video_tips49), text(select.get(), R.id.bm_title_text));
		await(() -> text(select.get(), R.id.email).equals("nursery"));
		// Opening the camera's own address gives the plain account screen, titled video_tips50
		// rather than a provider name.
		ActivityController<EmailAccountAndPwdActivity> plain = open(select, "nursery");
		assertEquals(select.get().getString(R.string.video_tips50), text(plain.get(), R.id.bm_title_text));
		back(plain, select, "nursery");
		ActivityController<EmailAccountAndPwdActivity> google = open(select, "Google");
		// a notification pulled down and back
		google.pause().resume();
		Activity a = google.get();
		assertEquals("Google", text(a, R.id.bm_title_text));
		// For Google the server field is hidden; saving fills in smtp.gmail.com and port 465 on
		// the camera.
		assertEquals(View.GONE, a.findViewById(R.id.server).getVisibility());
		type(a, R.id.account, "cam.alarm@gmail.com");
		type(a, R.id.pwd, "mailpass");
		type(a, R.id.receiver1, "mum@mail.example");
		TestSupport.click(a, R.string.maint_save);
		awaitToast(a, "Added successfully");
		// A successful add finishes the account screen.
		assertTrue(a.isFinishing());
		assertEquals("smtp.gmail.com", cam.settings.get("mail.server"));
		assertEquals(465, cam.settings.get("mail.port"));
		back(google, select, "cam.alarm@gmail.com");

		ActivityController<EmailAccountAndPwdActivity> update = open(select, "cam.alarm@gmail.com");
		a = update.get();
		assertEquals("Google", text(a, R.id.bm_title_text));
		// Reopening the saved address fills the account screen with the stored password and first
		// receiver.
		assertEquals("mailpass", text(a, R.id.pwd));
		assertEquals("mum@mail.example", text(a, R.id.receiver1));
		// the camera's error: the provider's server can't be reached from here
		TestSupport.click(a, R.string.maint_mail_test);
		// The test send fails and the toast carries the camera's error, which names the server.
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("smtp.gmail.com"));
		back(update, select, "cam.alarm@gmail.com");

		// The entry titled video_tips50 gives the form with server and port fields, for a provider
		// outside the list.
		ActivityController<EmailAccountAndPwdActivity> other = open(select, select.get().getString(R.string.video_tips50));
		a = other.get();
		type(a, R.id.account, "cam@mail.example");
		type(a, R.id.pwd, "mailpass");
		type(a, R.id.receiver1, "dad@mail.example");
		type(a, R.id.server, "smtp.qq.com");
		type(a, R.id.port, "25");
		TestSupport.click(a, R.string.maint_save);
		awaitToast(a, "Added successfully");
		back(other, select, "cam@mail.example");
		update = open(select, "cam@mail.example");
		TestSupport.click(update.get(), R.string.maint_mail_test);
		awaitToast(a, "Send Email successfully");
		// The newest recorded mail is the one just sent; the message is passed to assertTrue so a
		// failure shows it.
		String mail = ServerStandIns.mails().get(ServerStandIns.mails().size() - 1);
		assertTrue(mail, mail.startsWith("From: cam@mail.example\nTo: cam@mail.example\nSubject: Test mail from camera Maint mail"));
		back(update, select, "cam@mail.example");

		// Clearing shows "--" at once and blanks both the server and the mailbox on the camera.
		select.get().findViewById(R.id.clear_email).performClick();
		assertEquals("--", text(select.get(), R.id.email));
		await(() -> "".equals(cam.settings.get("mail.server")) && "".equals(cam.settings.get("mail.box")));
		TestSupport.closeReleases(select, app.myCamera);
	}
}
