/*
 * Tests each way of adding a camera: choosing the model and way, the cable and Wi-Fi guides,
 * scanning, smart and one-key Wi-Fi setup, LAN search, and changing the camera password. Most
 * flows end with added and bound. These check that the camera is in app.cameraList with the
 * expected password and model, saved in preferences, and bound at the account server and, when
 * asked, at the push server. setUp registers one fixed account and stores its e-mail, so the
 * screens bind new cameras to it. Screens with background searches keep their controller in
 * searching, so that tearDown can take them through destroy before disconnecting cameras. Scanner
 * results are delivered with callOnActivityResult as an intent carrying uid, name and password.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.demo.selfqrcode.CaptureActivity;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.CamState;
import standin.ServerStandIns;

/** Adding a camera, with the camera and server stand-ins answering. */
@RunWith(AppTestRunner.class)
public class AddCameraJobsTest {
	/**
	 * The result of register is not checked, so a repeated registration of this fixed account in
	 * the same JVM does not break setUp.
	 */
	private static final String EMAIL = "add@test.example", PWD = "addpw1";
	private BabyMonitorApp app;
	/** A screen whose search threads and UDP socket (port 8888) end when it stops. */
	private ActivityController<?> searching;

	@Before
	public void setUp() {
		StandIns.cameras();
		StandIns.servers();
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
		ELSClient.register(EMAIL, PWD, "");
		app.getSharedPreferences("sp1215_account", 0).edit().putString("email", EMAIL).commit();
	}

	@After
	public void tearDown() {
		if (searching != null) {
			// The full lifecycle down to destroy is what stops the search threads and frees port
			// 8888 for the next test.
			searching.pause().stop().destroy();
			// the search threads see their stop flag within a second
			TestSupport.waitFor(() -> false, 1500);
		}
		StandIns.disconnectAll(app);
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start, resume and visible, so it is ready for
		// clicks.
		return Robolectric.buildActivity(c, i).setup();
	}

	private static Intent model(String model) {
		return new Intent().putExtra("model", model);
	}

	private static boolean toast(Activity a, int id) {
		// These flows wait on cameras and servers, hence the 15 s limit.
		return TestSupport.waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The short class name is relative to the app package, for example
		// ".ABC_LanSearchActivity".
		return i == null ? null : i.getComponent().getShortClassName();
	}

	/** Waits for the activity to start BMHomeActivity on its camera tab (other starts are passed over). */
	private static void homeOpens(Activity a, long ms) {
		ShadowActivity s = shadowOf(a);
		Intent[] home = new Intent[1];
		assertTrue("home opens", TestSupport.waitFor(() -> {
			// Each poll drains started intents until one for BMHomeActivity turns up. The loop
			// condition stops at that point, so starts after it stay queued.
			for (Intent i = s.getNextStartedActivity(); i != null && home[0] == null; i = s.getNextStartedActivity()) {
				if (i.getComponent().getClassName().equals(BMHomeActivity.class.getName())) {
					home[0] = i;
				}
			}
			return home[0] != null;
		}, ms));
		// Home must open on tab 0; -1 would mean the extra is missing.
		assertEquals(0, home[0].getIntExtra("current_tab_index", -1));
	}

	private static Intent scanned(String uid, String name, String pwd) {
		return new Intent().putExtra("uid", uid).putExtra("name", name).putExtra("password", pwd);
	}

	private MyCamera camera(String uid) {
		for (MyCamera c : app.cameraList) {
			if (c.mUID.equals(uid)) {
				return c;
			}
		}
		return null;
	}

	/** The camera is in the list with this password and model, and saved. */
	private void added(String uid, String pwd, String model) {
		MyCamera c = camera(uid);
		assertNotNull(uid + " added", c);
		assertEquals(pwd, c.mPwd);
		assertEquals(model, c.mModel);
		assertTrue(app.getSharedPreferences("sp1210_camera_list", 0).getString("key_local_save", "").contains(uid));
	}

	private boolean boundAtAccount(String uid) {
		// Login returns the account's cameras as JSON. The UID is searched with its quotes, so it
		// cannot match inside a longer string.
		JSONArray d = ELSClient.login(app, EMAIL, PWD, "");
		return d != null && d.toString().contains("\"" + uid + "\"");
	}

	private void bound(String uid, boolean push) {
		assertTrue("bound at account server", TestSupport.waitFor(() -> boundAtAccount(uid), 15000));
		// Push binding is checked only where the caller asks; the Wi-Fi and password-change tests
		// pass false.
		if (push) {
			assertTrue("bound at push server", TestSupport.waitFor(
					() -> ServerStandIns.pushBindings(JPushInterface.getRegistrationID(app)).contains(uid), 15000));
		}
	}

	private static void connectedTo(Context c, String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// This sets the SSID that WifiManager reports as connected; the Wi-Fi forms read it to
		// fill in the network name.
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** The camera is back to not yet configured, off the network. */
	private static CamState unconfigured(String uid) {
		// The CamState is changed in place, so the test can later read the wifiSsid and
		// wifiPassword that setup wrote into it.
		CamState c = StandIns.cameras().camera(uid);
		c.wifiSsid = null;
		c.online = false;
		return c;
	}

	/** The position of the first row whose map has value under key (and ip containing ipPart). */
	private static int row(ListView lv, String uid, String ipPart) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, String> m = (Map<String, String>) lv.getAdapter().getItem(i);
			// The empty string is contained in every ip, so row(lv, uid, "") matches on UID alone.
			// A part such as "Passive" also tells the one-key list's row kinds apart.
			if (uid.equals(m.get("uid")) && m.get("ip").contains(ipPart)) {
				return i;
			}
		}
		return -1;
	}

	private static void clickRow(ListView lv, int pos) {
		// The row's view is made fresh from the adapter, and the position is also passed as the
		// item id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Each model button opens the list of ways with its model; the ways shown depend on it; the offer screen. */
	@Test
	public void modelChoiceAndWays() {
		DeviceModeChoiceActivity a = start(DeviceModeChoiceActivity.class, null).get();
		assertEquals(a.getString(R.string.bm_add_device_title_text), TestSupport.text(a, R.id.bm_title_text));
		// Buttons and models pair by index; for example, add_camera3 must open the ways list with
		// "651".
		int[] buttons = { R.id.add_camera, R.id.add_camera1, R.id.add_camera2, R.id.add_camera3, R.id.add_camera5 };
		String[] models = { "610", "631", "650", "651", "610PoE" };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(BMAddDeviceListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(models[i], next.getStringExtra("model"));
		}
		// 4107 skips the ways list and opens one-key Wi-Fi preparation directly.
		TestSupport.click(a, R.string.add_model_4107);
		Intent onekey = shadowOf(a).getNextStartedActivity();
		assertEquals(IMC_OneKeyConfig_PrepareWifi_Activity.class.getName(), onekey.getComponent().getClassName());
		assertEquals("4107", onekey.getStringExtra("model"));
		TestSupport.click(a, R.string.add_lan_search);
		assertEquals(".ABC_LanSearchActivity", started(a));

		// 610 offers both Wi-Fi (add_camera) and cable (add_camera1).
		BMAddDeviceListActivity both = start(BMAddDeviceListActivity.class, model("610")).get();
		both.findViewById(R.id.add_camera).performClick();
		Intent wifi = shadowOf(both).getNextStartedActivity();
		assertEquals(WirelessConnectionActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals("610", wifi.getStringExtra("model"));
		assertEquals(a.getString(R.string.add_by_cable), TestSupport.text(both, R.id.add_camera1));

		BMAddDeviceListActivity poe = start(BMAddDeviceListActivity.class, model("610PoE")).get();
		// For 610PoE the Wi-Fi button is invisible and the cable button shows add_tips4.
		assertEquals(View.INVISIBLE, poe.findViewById(R.id.add_camera).getVisibility());
		assertEquals(a.getString(R.string.add_tips4), TestSupport.text(poe, R.id.add_camera1));
		poe.findViewById(R.id.add_camera1).performClick();
		Intent cable = shadowOf(poe).getNextStartedActivity();
		assertEquals(CableConnectionActivity.class.getName(), cable.getComponent().getClassName());
		assertEquals("610PoE", cable.getStringExtra("model"));

		BMAddDeviceListActivity noWifi = start(BMAddDeviceListActivity.class, model("631N")).get();
		// 631N removes the Wi-Fi button with GONE, while 620 hides the cable button with
		// INVISIBLE.
		assertEquals(View.GONE, noWifi.findViewById(R.id.add_camera).getVisibility());
		assertEquals(View.INVISIBLE, start(BMAddDeviceListActivity.class, model("620")).get()
				.findViewById(R.id.add_camera1).getVisibility());

		AddCameraActivity offer = start(AddCameraActivity.class, null).get();
		TestSupport.click(offer, R.string.add_new_camera);
		assertEquals(".DeviceModeChoiceActivity", started(offer));
		// Both choices on the offer screen finish it; only "add new camera" also opens the model
		// choice.
		assertTrue(offer.isFinishing());
		offer = start(AddCameraActivity.class, null).get();
		TestSupport.click(offer, R.string.add_not_now);
		assertTrue(offer.isFinishing());
	}

	/** The cable guide, the scan, a wrong password, then the camera added, bound and home. */
	@Test
	public void cable() {
		String uid = "CADDCABLE00000000001";
		CableConnectionActivity a = start(CableConnectionActivity.class, model("610")).get();
		View back = a.findViewById(R.id.back);
		assertEquals(a.getString(R.string.add_tips10), TestSupport.text(a, R.id.tips));
		// Step 1 has no back button, and going back from step 2 hides it again.
		assertEquals(View.GONE, back.getVisibility());
		TestSupport.click(a, R.string.add_next);
		assertEquals(a.getString(R.string.step_2), TestSupport.text(a, R.id.step));
		assertEquals(a.getString(R.string.add_tips7), TestSupport.text(a, R.id.tips));
		back.performClick();
		assertEquals(a.getString(R.string.step_1), TestSupport.text(a, R.id.step));
		assertEquals(View.GONE, back.getVisibility());
		TestSupport.click(a, R.string.add_next);
		TestSupport.click(a, R.string.add_next);
		assertEquals(a.getString(R.string.step_3), TestSupport.text(a, R.id.step));
		assertEquals(a.getString(R.string.add_tips8), TestSupport.text(a, R.id.tips));
		// Next on step 3 starts the QR scanner for a result rather than a plain activity.
		TestSupport.click(a, R.string.add_next);
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		shadowOf(a).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, scanned(uid, "Cable cam", "wrong"));
		// A wrong scanned password shows a toast and adds nothing.
		assertTrue(toast(a, R.string.warn_connect_camera_wrong_password));
		assertEquals(null, camera(uid));

		shadowOf(a).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, scanned(uid, "Cable cam", "cable01"));
		homeOpens(a, 15000);
		assertTrue(a.isFinishing());
		added(uid, "cable01", "610");
		assertEquals("Cable cam", camera(uid).mName);
		// A cable add is checked at both servers.
		bound(uid, true);

		// scanned again with a wrong password: the listed camera stays
		shadowOf(a).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, scanned(uid, "Cable cam", "wrong"));
		assertTrue(toast(a, R.string.warn_connect_camera_wrong_password));
		added(uid, "cable01", "610");
	}

	/** Wi-Fi guide, Wi-Fi form (checks, remembered), scan, then smart configuration adds the camera. */
	@Test
	public void wifi() {
		String uid = "CADDWIFI000000000001";
		CamState cam = unconfigured(uid);
		WirelessConnectionActivity guide = start(WirelessConnectionActivity.class, model("650")).get();
		assertEquals(guide.getString(R.string.add_tips5), TestSupport.text(guide, R.id.tips));
		// Three presses of next go through the guide's pages to the Wi-Fi form.
		for (int i = 0; i < 3; i++) {
			TestSupport.click(guide, R.string.add_next);
		}
		Intent set = shadowOf(guide).getNextStartedActivity();
		assertEquals(SetCameraWifiActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("650", set.getStringExtra("model"));

		// The connection is set before the form is built, because the form shows the connected
		// SSID on opening.
		connectedTo(app, "CamNet");
		SetCameraWifiActivity w = start(SetCameraWifiActivity.class, set).get();
		assertEquals("CamNet", TestSupport.text(w, R.id.wifissid));
		TestSupport.click(w, R.string.add_next);
		assertTrue(toast(w, R.string.warn_wifi_password_empty));
		// A single space counts as an empty network name.
		type(w, R.id.wifissid, " ");
		type(w, R.id.wifipwd, "netpw1");
		TestSupport.click(w, R.string.add_next);
		assertTrue(toast(w, R.string.warn_wifi_name_empty));
		type(w, R.id.wifissid, "CamNet");
		TestSupport.click(w, R.string.add_next);
		ShadowActivity.IntentForResult scan = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// A second form built from the same intent shows the saved Wi-Fi password.
		assertEquals("netpw1", TestSupport.text(start(SetCameraWifiActivity.class, set).get(), R.id.wifipwd));

		shadowOf(w).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, scanned(uid, "Wifi cam", "wifi0001"));
		Intent config = shadowOf(w).getNextStartedActivity();
		assertEquals(ConfigCameraActivity.class.getName(), config.getComponent().getClassName());
		// the camera was listed before: set up again, it keeps one entry, the new one
		app.cameraList.add(new MyCamera("Old", uid, "admin", "old", app));
		ActivityController<ConfigCameraActivity> cc = start(ConfigCameraActivity.class, config);
		// Kept so that tearDown ends the setup's background work.
		searching = cc;
		// a brief pause (recents, a notification) does not end the setup
		cc.pause().resume();
		// Configuration is given 40 s. Afterwards the camera holds the network name and password
		// from the form, and the progress text reads 100%.
		homeOpens(cc.get(), 40000);
		assertEquals("CamNet", cam.wifiSsid);
		assertEquals("netpw1", cam.wifiPassword);
		assertEquals("100%", TestSupport.text(cc.get(), R.id.time));
		// The found-device list shows a UID and an IP separated by a tab.
		assertTrue(TestSupport.text(cc.get(), R.id.tvLANSearch).contains("NRSL7A3K9Q2W5E8R1T6Y\t127.0.0.1"));
		added(uid, "wifi0001", "650");
		bound(uid, false);
	}

	/** The failed screen goes back to the Wi-Fi form; the success screen adds with the default password. */
	@Test
	public void failedAndSkip() {
		AddCameraFailedActivity f = start(AddCameraFailedActivity.class,
				model("610").putExtra("uid", "CADDSKIP000000000001")).get();
		TestSupport.click(f, R.string.add_retry_wifi);
		Intent again = shadowOf(f).getNextStartedActivity();
		assertEquals(SetCameraWifiActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("610", again.getStringExtra("model"));
		// This screen reads the UID from the "UID" extra, while the failed screen was given "uid".
		assertEquals("CADDSKIP000000000001", again.getStringExtra("UID"));
		assertTrue(f.isFinishing());

		Intent i = model("610").putExtra("uid", "CADDSKIP000000000001").putExtra("cam_name", "Skip cam")
				.putExtra("cam_password", "admin");
		AddCameraSuccessActivity s = start(AddCameraSuccessActivity.class, i).get();
		TestSupport.click(s, R.string.add_change_password);
		Intent change = shadowOf(s).getNextStartedActivity();
		assertEquals(ChangeCameraPasswordActivity.class.getName(), change.getComponent().getClassName());
		assertEquals("CADDSKIP000000000001", change.getStringExtra("uid"));
		assertEquals("Skip cam", change.getStringExtra("cam_name"));

		// A fresh screen is built, because the first one has already started the password change.
		s = start(AddCameraSuccessActivity.class, i).get();
		TestSupport.click(s, R.string.add_skip);
		homeOpens(s, 15000);
		// The expected password is the config_default_password resource, not read from the
		// cam_password extra.
		added("CADDSKIP000000000001", s.getString(R.string.config_default_password), "610");
		bound("CADDSKIP000000000001", true);
	}

	/** The password form's checks, a wrong old password, then the camera's password changed and added. */
	@Test
	public void changePassword() {
		String uid = "CADDPASSWORD00000001";
		ChangeCameraPasswordActivity a = start(ChangeCameraPasswordActivity.class,
				model("610").putExtra("uid", uid).putExtra("cam_name", "Password cam")).get();
		// Cases and inputs pair by index. Each toast is read at once, since these checks happen on
		// the screen before any connection.
		int[] cases = { R.string.warn_origin_password_empty, R.string.warn_new_password_empty,
				R.string.warn_new_password2_empty, R.string.warn_two_new_password_different, R.string.warn_new_password_too_long };
		// 33 characters long, which draws warn_new_password_too_long.
		String long33 = "abcdefghijklmnopqrstuvwxyz0123456";
		String[][] inputs = { { "", "n", "n" }, { "admin", "", "n" }, { "admin", "n", "" }, { "admin", "n1", "n2" },
				{ "admin", long33, long33 } };
		for (int k = 0; k < cases.length; k++) {
			type(a, R.id.etOriginPassword, inputs[k][0]);
			type(a, R.id.etNewPassword, inputs[k][1]);
			type(a, R.id.etNewPassword2, inputs[k][2]);
			TestSupport.click(a, R.string.add_next);
			assertEquals(a.getString(cases[k]), ShadowToast.getTextOfLatestToast());
		}
		// the camera is listed already: a wrong old password keeps it there
		MyCamera listed = new MyCamera();
		listed.mUID = uid;
		app.cameraList.add(listed);
		type(a, R.id.etOriginPassword, "nope");
		type(a, R.id.etNewPassword, "newpw9");
		type(a, R.id.etNewPassword2, "newpw9");
		TestSupport.click(a, R.string.add_next);
		assertTrue(toast(a, R.string.warn_connect_camera_wrong_password));
		assertEquals("admin", StandIns.cameras().camera(uid).password);
		assertEquals(listed, camera(uid));

		// Only the old password is retyped; the two new-password fields still hold "newpw9".
		type(a, R.id.etOriginPassword, "admin");
		TestSupport.click(a, R.string.add_next);
		assertTrue(toast(a, R.string.warn_change_password_succeeded));
		homeOpens(a, 5000);
		assertEquals("newpw9", StandIns.cameras().camera(uid).password);
		added(uid, "newpw9", "610");
		bound(uid, false);
	}

	/** The LAN search lists the stand-in's cameras; a known UID is refused; the form adds a new one. */
	@Test
	public void lanSearch() {
		String uid = "NRSL9M1N5B8V2C6X4Z7A";
		// A UID the list already holds, so clicking its row must be refused.
		MyCamera known = new MyCamera();
		known.mUID = "NRSL7A3K9Q2W5E8R1T6Y";
		app.cameraList.add(known);
		ActivityController<ABC_LanSearchActivity> c = start(ABC_LanSearchActivity.class, null);
		searching = c;
		ABC_LanSearchActivity a = c.get();
		ListView lv = a.findViewById(R.id.lvLanList);
		assertTrue(TestSupport.waitFor(() -> row(lv, uid, "127.0.0.1") >= 0 && row(lv, known.mUID, "") >= 0, 10000));
		// resumed with rows listed: the list view learns that they are gone, and they come again
		c.pause().resume();
		// The list view's count equals the adapter's, so it was told of the change.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		assertTrue(TestSupport.waitFor(() -> row(lv, uid, "127.0.0.1") >= 0 && row(lv, known.mUID, "") >= 0, 10000));
		clickRow(lv, row(lv, known.mUID, ""));
		assertEquals(a.getString(R.string.warn_camera_uid_exist), ShadowToast.getTextOfLatestToast());
		// The refused row starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		clickRow(lv, row(lv, uid, ""));
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(ABC_AddCameraActivity2.class.getName(), form.getComponent().getClassName());

		ABC_AddCameraActivity2 f = start(ABC_AddCameraActivity2.class, form).get();
		assertEquals(uid, TestSupport.text(f, R.id.textView6));
		// The form shows the UID and the default name CameraNR.
		assertEquals("CameraNR", TestSupport.text(f, R.id.editText));
		TestSupport.click(f, R.string.add_submit);
		// Submitting with no password is refused on the screen, with no wait.
		assertEquals(f.getString(R.string.warn_camera_password_empty), ShadowToast.getTextOfLatestToast());
		type(f, R.id.editText2, "wrong");
		TestSupport.click(f, R.string.add_submit);
		assertTrue(toast(f, R.string.warn_connect_camera_wrong_password));
		assertFalse(f.isFinishing());
		type(f, R.id.editText, "Lan cam");
		type(f, R.id.editText2, "12345678");
		((RadioButton) f.findViewById(R.id.radioButton2)).setChecked(true);
		TestSupport.click(f, R.string.add_submit);
		assertTrue(toast(f, R.string.warn_operation_succeeded));
		assertTrue(f.isFinishing());
		added(uid, "12345678", "631");
		assertEquals("Lan cam", camera(uid).mName);
		bound(uid, true);
	}

	/** Back on the one-key screen after it stopped with rows listed, the list view learns that they are gone. */
	@Test
	public void oneKeyBackAfterStop() {
		ActivityController<IM_BelianConfigActivity> c = start(IM_BelianConfigActivity.class, null);
		searching = c;
		ListView lv = c.get().findViewById(R.id.lv1806121355);
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0, 10000));
		// A full stop and restart, not only a pause, is what this case covers.
		c.pause().stop().restart().resume();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	/** A second setup screen opened while the first one's listener still holds its port: no crash. */
	@Test
	public void wifiSetupOpenedTwice() {
		Intent i = model("650").putExtra("uid", "CADDTWICE00000000001").putExtra("wifi_ssid", "CamNet")
				.putExtra("wifi_password", "netpw1").putExtra("cam_password", "admin");
		ActivityController<ConfigCameraActivity> first = start(ConfigCameraActivity.class, i);
		// Progress moving from "0%" shows that the first screen's setup is running before it is
		// stopped without being destroyed.
		assertTrue(TestSupport.waitFor(() -> !TestSupport.text(first.get(), R.id.time).equals("0%"), 10000));
		first.pause().stop();
		Throwable[] crash = new Throwable[1];
		// Background-thread crashes are caught through the default handler, which is restored
		// afterwards.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		searching = start(ConfigCameraActivity.class, i);
		// The result is ignored: 2 s just gives a crash the chance to arrive before the check.
		TestSupport.waitFor(() -> crash[0] != null, 2000);
		first.destroy();
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(null, crash[0]);
	}

	/** 4107 one-key setup: Wi-Fi saved, active and passive rows, wrong password asked again, added. */
	@Test
	public void oneKey4107() {
		String uid = "CADD4107000000000001";
		CamState cam = unconfigured(uid);
		connectedTo(app, "CamNet4107");
		IMC_OneKeyConfig_PrepareWifi_Activity p = start(IMC_OneKeyConfig_PrepareWifi_Activity.class, model("4107")).get();
		// add_ready shows the Wi-Fi form, already filled with the connected SSID.
		TestSupport.click(p, R.string.add_ready);
		assertEquals("CamNet4107", TestSupport.text(p, R.id.et_wifi_name));
		TestSupport.click(p, R.string.add_next);
		// This message is a literal English string rather than a resource, so it is compared as
		// text.
		assertEquals("Wifi Password is required", ShadowToast.getTextOfLatestToast());
		type(p, R.id.et_wifi_psd, "pw4107net");
		TestSupport.click(p, R.string.add_next);
		assertEquals(".IM_BelianConfigActivity", started(p));
		IMC_OneKeyConfig_PrepareWifi_Activity p2 = start(IMC_OneKeyConfig_PrepareWifi_Activity.class, model("4107")).get();
		TestSupport.click(p2, R.string.add_ready);
		// A new preparation screen shows the saved Wi-Fi password.
		assertEquals("pw4107net", TestSupport.text(p2, R.id.et_wifi_psd));

		ActivityController<IM_BelianConfigActivity> c = start(IM_BelianConfigActivity.class, null);
		searching = c;
		IM_BelianConfigActivity a = c.get();
		ListView lv = a.findViewById(R.id.lv1806121355);
		// The configured camera appears as a Passive row, and the UID already on the network as an
		// Active Search row at 127.0.0.1.
		assertTrue(TestSupport.waitFor(() -> row(lv, uid, "Passive") >= 0
				&& row(lv, "NRSL7A3K9Q2W5E8R1T6Y", "Active Search - 127.0.0.1") >= 0, 15000));
		assertEquals("CamNet4107", cam.wifiSsid);
		assertEquals("pw4107net", cam.wifiPassword);
		// Clicking the Passive row fails on the password, then asks for it again in a dialog.
		clickRow(lv, row(lv, uid, "Passive"));
		assertTrue(toast(a, R.string.warn_connect_camera_wrong_password));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("pw4107");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		homeOpens(a, 15000);
		assertTrue(a.isFinishing());
		added(uid, "pw4107", "4107");
		bound(uid, true);
	}
}
