/*
 * Tests of the account screens under Robolectric: registration, login with and without remember,
 * password reset and change, the settings menu with log out, help and information screens, and
 * feedback mail. Each test builds an activity with Robolectric.buildActivity, types into fields
 * through TestSupport.type, clicks a button found by its label, and reads either the latest toast
 * or the class of the next started activity to learn which branch ran. setUp calls
 * StandIns.cameras() and StandIns.servers() before any screen is built, and tearDown disconnects
 * the application's cameras. Several tests call ELSClient directly, either to prepare an account
 * or to check afterwards which password the server accepts.
 */
package com.norsalin.ipcam;

import static com.norsalin.ipcam.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norsalin.ipcam.db.OptionsDBHelper;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIns;

/** Register, log in, passwords, account settings and log out, menus, feedback, push. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {
	/** Cameras of stubs/cameras.txt kept for this area: uid, password, model. */
	static final String[] CAM1 = { "ACCTLOGIN00000000001", "acpass01", "610" };
	static final String[] CAM2 = { "ACCTLOGIN00000000002", "acpass02", "631N" };

	/**
	 * Taken anew in each setUp; tests read its cameraList and its shared preferences to see what
	 * the screens saved.
	 */
	private BabyMonitorApp app;

	@Before
	public void setUp() {
		StandIns.cameras();
		StandIns.servers();
		app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Ends the camera connections each test made, so the next test starts with the
		// application's cameras disconnected.
		StandIns.disconnectAll(app);
	}

	/** An e-mail of its own for each run, since the servers live as long as the JVM. */
	private static String email(String name) {
		return name + "." + System.nanoTime() + "@test.example";
	}

	private static boolean toast(Activity a, int stringId) {
		// Only the latest toast is compared, so the result reflects the most recent step that
		// showed one; it is false if no matching toast appears within 10000 ms.
		return TestSupport.waitFor(() -> a.getString(stringId).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static void expect(Activity a, int buttonText, int message) {
		// The button is found by the text of the label resource; if the toast does not appear, the
		// assertion fails with the expected message as its text.
		TestSupport.click(a, buttonText);
		assertTrue(a.getString(message), toast(a, message));
	}

	private static String next(Activity a) {
		// Takes the next started intent off the shadow's queue; null means the step started
		// nothing and stayed on its screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Runs the step while the host can't be reached: its connections go through a proxy that refuses them. */
	private static void unreachable(String host, Runnable step) {
		// The current default is kept so that the finally block restores it even when the step's
		// assertion throws.
		ProxySelector net = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only URIs with exactly this host get a SOCKS proxy at loopback port 1, where the
				// connection is refused; every other host connects directly. This applies only to
				// connections that consult the default ProxySelector.
				return Collections.singletonList(host.equals(uri.getHost())
						? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	private static void register(Activity a, String email, String pwd, String confirm, int message) {
		// All three fields are retyped on every call, so one screen can run several cases in a
		// row.
		type(a, R.id.username, email);
		type(a, R.id.password, pwd);
		type(a, R.id.confirm, confirm);
		expect(a, R.string.register, message);
	}

	/** The form's checks in order, the strength meter, terms, then the server's 200 (login opens) and 402; a password may start with "[". */
	@Test
	public void registerChecksThenServerAnswers() {
		String email = email("register");
		EmailRegisterActivity a = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
		// The password and confirmation match here, so the address without "@" is what gives
		// register_tips1.
		register(a, "register.example", "secret1", "secret1", R.string.register_tips1);
		// Mismatched confirmation gives register_tips2, and the three-character "abc" gives
		// register_tips3.
		register(a, email, "secret1", "secret2", R.string.register_tips2);
		register(a, email, "abc", "abc", R.string.register_tips3);
		// The input is valid but the rules box is still unchecked, which gives register_tips4;
		// ticking the box below lets the same input reach the server.
		register(a, email, "secret1", "secret1", R.string.register_tips4);
		// After "secret1" has been typed, the strength meter lights the mid bar white and leaves
		// the low bar transparent.
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.mid)).getCurrentTextColor());
		assertEquals(Color.TRANSPARENT, ((TextView) a.findViewById(R.id.low)).getCurrentTextColor());
		TestSupport.click(a, R.string.account_terms_read);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		((CheckBox) a.findViewById(R.id.rules)).setChecked(true);
		register(a, email, "secret1", "secret1", R.string.register_tips5);
		// A success on a screen started without extras opens the login screen and finishes this
		// one.
		assertEquals(EmailLoginActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());

		// Started with isLogin set to false, the same extra the account settings screen sends.
		// Registering the e-mail a second time gets register_tips7, and the screen stays open.
		EmailRegisterActivity again = Robolectric.buildActivity(EmailRegisterActivity.class,
				new Intent().putExtra("isLogin", false)).setup().get();
		((CheckBox) again.findViewById(R.id.rules)).setChecked(true);
		register(again, email, "other12", "other12", R.string.register_tips7);
		assertFalse(again.isFinishing());
		// The refused second attempt did not replace the first password.
		assertNotNull(ELSClient.login(app, email, "secret1", ""));
		// A fresh address is used so that the password starting with "[" is the only new factor;
		// it must pass unchanged through registration and login.
		String bracket = email("a2b");
		register(again, bracket, "[secret1", "[secret1", R.string.register_tips5);
		assertNotNull(ELSClient.login(app, bracket, "[secret1", ""));
	}

	/** An account at the server with both cameras bound to it. */
	private String accountWithCameras(String name) {
		String email = email(name);
		// The account is prepared directly at the server, so the login test begins with an account
		// that already owns both cameras, named Nursery and Kitchen.
		assertEquals(200, ELSClient.register(email, "secret1", ""));
		assertTrue(ELSClient.bindUidOnUser(email, CAM1[0], CAM1[1], "Nursery", CAM1[2]));
		assertTrue(ELSClient.bindUidOnUser(email, CAM2[0], CAM2[1], "Kitchen", CAM2[2]));
		return email;
	}

	private EmailLoginActivity login(String email, String pwd, boolean remember) {
		EmailLoginActivity a = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		type(a, R.id.username, email);
		type(a, R.id.password, pwd);
		((CheckBox) a.findViewById(R.id.rememberpw)).setChecked(remember);
		// R.id.bk is the login button. The login then proceeds in the background, so callers wait
		// for isFinishing or for a toast.
		a.findViewById(R.id.bk).performClick();
		return a;
	}

	/**
	 * A wrong password fails; the right one connects and saves the account's cameras, binds
	 * them at the push server, opens home, and "remember" restores the account on the next visit
	 * (unchecked, it is forgotten).
	 */
	@Test
	public void loginConnectsAccountCamerasAndRemembers() {
		String email = accountWithCameras("login");
		EmailLoginActivity wrong = login(email, "secret2", false);
		assertTrue(toast(wrong, R.string.login_failed));
		// A failed login starts no activity.
		assertNull(next(wrong));

		EmailLoginActivity a = login(email, "secret1", true);
		// Up to 15 s is allowed, because finishing comes only after the account's cameras have
		// been fetched and set up.
		assertTrue(TestSupport.waitFor(a::isFinishing, 15000));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(BMHomeActivity.class.getName(), home.getComponent().getClassName());
		// The extra's default is true, so reading false shows that login put isFirst=false into
		// the intent.
		assertFalse(home.getBooleanExtra("isFirst", true));
		// Exactly the two cameras bound to the account are listed.
		assertEquals(2, app.cameraList.size());
		MyCamera nursery = app.exportCameraOf(CAM1[0]);
		assertEquals("Nursery", nursery.mName);
		assertEquals(CAM1[1], nursery.mPwd);
		for (MyCamera c : app.cameraList) {
			// Each listed camera must report "online" within 10 s; the UID is the assertion
			// message.
			assertTrue(c.mUID, TestSupport.waitFor(() -> "online".equals(c.exportStatus()), 10000));
		}
		// The list is saved in sp1210_camera_list under key_local_save. The check is by substring,
		// so it proves only that both UIDs and one name are present.
		String saved = app.getSharedPreferences("sp1210_camera_list", 0).getString("key_local_save", "");
		assertTrue(saved.contains(CAM1[0]) && saved.contains(CAM2[0]) && saved.contains("Kitchen"));
		assertEquals(email, app.getSharedPreferences("sp1215_account", 0).getString("email", null));
		// The push server holds exactly these two UIDs for this device's JPush registration ID.
		assertEquals(new HashSet<>(Arrays.asList(CAM1[0], CAM2[0])),
				ServerStandIns.pushBindings(JPushInterface.getRegistrationID(app)));

		// A new login screen reads back the remembered e-mail and password and ticks the box
		// again.
		EmailLoginActivity visit = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		assertEquals(email, ((EditText) visit.findViewById(R.id.username)).getText().toString());
		assertEquals("secret1", ((EditText) visit.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) visit.findViewById(R.id.rememberpw)).isChecked());

		// Disconnecting first lets the second login set up the cameras from the start.
		StandIns.disconnectAll(app);
		EmailLoginActivity unchecked = login(email, "secret1", false);
		assertTrue(TestSupport.waitFor(unchecked::isFinishing, 15000));
		EmailLoginActivity later = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		// Logging in with remember off clears the stored account, so the next screen opens with an
		// empty e-mail field.
		assertEquals("", ((EditText) later.findViewById(R.id.username)).getText().toString());
	}

	/** With the account server out of reach the login fails with login_failed. */
	@Test
	public void loginFailsWhileTheServerIsUnreachable() {
		// login_failed is the same toast a wrong password shows, so this proves only that the
		// error path is taken when the host cannot be reached.
		unreachable("api.vendor.example", () -> assertTrue(toast(login(email("login"), "secret1", false), R.string.login_failed)));
	}

	private static void reset(Activity a, String email, String code, String pwd, String confirm, int message) {
		type(a, R.id.emailet, email);
		type(a, R.id.codeet, code);
		type(a, R.id.pwet, pwd);
		type(a, R.id.confrim, confirm);
		// The screen's title string doubles as the label of its submit button.
		expect(a, R.string.account_forget_title, message);
	}

	/** Checks, a code requested for an unknown and a known account, the mailed code resets the password. */
	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() {
		String email = email("reset");
		assertEquals(200, ELSClient.register(email, "secret1", ""));
		ForgetPWActivity a = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
		// Each case leaves exactly one field wrong, to reach a separate check: empty e-mail, empty
		// confirmation, mismatch, empty code, and an address without "@".
		reset(a, "", "1", "newpass1", "newpass1", R.string.warn_email_empty);
		reset(a, email, "1", "newpass1", "", R.string.tips_null_password);
		reset(a, email, "1", "newpass1", "newpass2", R.string.warn_two_new_password_different);
		reset(a, email, "", "newpass1", "newpass1", R.string.warn_verify_code_empty);
		reset(a, "reset.example", "1", "newpass1", "newpass1", R.string.tips_email_error);

		// The prefix "nobody." yields an address that was never registered, so asking for a code
		// gets tips_user_not_exist.
		type(a, R.id.emailet, "nobody." + email);
		expect(a, R.string.account_get_code, R.string.tips_user_not_exist);
		type(a, R.id.emailet, email);
		expect(a, R.string.account_get_code, R.string.tips_check_email);
		String mail = null;
		// The last mail addressed to this e-mail wins, in case more than one code was sent.
		for (String m : ServerStandIns.mails()) {
			if (m.contains("To: " + email)) {
				mail = m;
			}
		}
		// The code is the first stand-alone run of six digits; for example, "code 482913." gives
		// 482913. If none is found, the whole mail is printed.
		Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(mail);
		assertTrue(mail, code.find());

		reset(a, email, code.group(1), "newpass1", "newpass1", R.string.tips_amended_success);
		// A successful reset starts login with the new password in the "password" extra, and that
		// intent is used to build the login screen.
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals("newpass1", back.getStringExtra("password"));
		EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, back).setup().get();
		// Nothing is typed: the login succeeds with whatever the screen took from the intent's
		// extras.
		login.findViewById(R.id.bk).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing, 15000));
		assertEquals(BMHomeActivity.class.getName(), next(login));
		// The old password no longer logs in.
		assertNull(ELSClient.login(app, email, "secret1", ""));
	}

	private static void change(Activity a, String old, String pwd, String confirm, int message) {
		// The three fields receive the old password, the new one and its confirmation, in that
		// order.
		type(a, R.id.oldemail, old);
		type(a, R.id.newemailet, pwd);
		type(a, R.id.checkcodeet, confirm);
		expect(a, R.string.account_change_pwd, message);
	}

	/** Checks, a wrong old password, then the change (kept in options.db) after which the new one logs in; a raised version upgrades options.db. */
	@Test
	public void accountPasswordIsChanged() {
		String email = email("change");
		assertEquals(200, ELSClient.register(email, "secret1", ""));
		// The account is stored both in sp1215_account and as a row in options.db, so the change
		// screen has a current account and a saved password to update.
		app.getSharedPreferences("sp1215_account", 0).edit().putString("email", email).commit();
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		OptionsDBHelper.UserAccount stored = db.new UserAccount();
		stored.setUserName(email);
		stored.setPassWord("secret1");
		db.insert(stored);
		db.close();

		ChangeAccountActivity a = Robolectric.buildActivity(ChangeAccountActivity.class,
				new Intent().putExtra("type", "pw")).setup().get();
		// Empty new fields, a mismatch and the three-character "abc" are refused on the screen
		// before any server call.
		change(a, "secret1", "", "", R.string.warn_forbid_empty);
		change(a, "secret1", "newpass1", "newpass2", R.string.tips_password_not_match);
		change(a, "secret1", "abc", "abc", R.string.tips_minimum_max);
		// A wrong old password is refused with add_tips42, and the right one succeeds with
		// add_tips41.
		change(a, "wrong1", "newpass1", "newpass1", R.string.add_tips42);
		change(a, "secret1", "newpass1", "newpass1", R.string.add_tips41);
		assertNotNull(ELSClient.login(app, email, "newpass1", ""));
		assertNull(ELSClient.login(app, email, "secret1", ""));
		db.open();
		// The saved row in options.db now holds the new password.
		assertEquals("newpass1", db.queryOne(email).getPassWord());
		db.close();
		// Opening options.db at version 2 runs the helper's upgrade. Afterwards the accounts table
		// exists but no longer holds the row inserted above.
		OptionsDBHelper.DBHelper upgraded = db.new DBHelper(app, "options.db", null, 2);
		assertEquals(0, upgraded.getWritableDatabase().query("accounts", null, null, null, null, null, null).getCount());
		upgraded.close();
	}

	/**
	 * The list's menu button opens the settings menu, whose rows open their screens; in the
	 * account settings, log out cleans the databases, clears the push bindings and the stored e-mail, and
	 * returns to RegisterOrLoginActivity.
	 */
	@Test
	public void settingsMenuAndLogout() {
		// An e-mail, an opened options.db and one push binding give log out something to remove;
		// each is checked as gone at the end.
		app.getSharedPreferences("sp1215_account", 0).edit().putString("email", "settings@test.example").commit();
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		db.close();
		app.jpushBind(CAM1[0]);
		String regid = JPushInterface.getRegistrationID(app);
		assertEquals(1, ServerStandIns.pushBindings(regid).size());

		BMListActivity list = Robolectric.buildActivity(BMListActivity.class).setup().get();
		// bm_left_bt opens the settings menu; the menu is then built from that intent, so its
		// extras arrive as they would in the app.
		list.findViewById(R.id.bm_left_bt).performClick();
		Intent menuIntent = shadowOf(list).getNextStartedActivity();
		UserSettingActivity menu = Robolectric.buildActivity(UserSettingActivity.class, menuIntent).setup().get();
		TestSupport.click(menu, R.string.account_version);
		assertEquals(BMInfoActivity.class.getName(), next(menu));
		TestSupport.click(menu, R.string.account_delete_camera);
		assertEquals(AccountSettingActivity.class.getName(), next(menu));
		TestSupport.click(menu, R.string.account_contact);
		assertEquals(ContactUsActivity.class.getName(), next(menu));
		TestSupport.click(menu, R.string.account_settings);
		// Account settings is built here and kept, so it can be exercised after the menu has
		// closed.
		AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		TestSupport.click(menu, R.string.account_back);
		assertTrue(menu.isFinishing());

		TestSupport.click(account, R.string.account_change_account);
		Intent change = shadowOf(account).getNextStartedActivity();
		assertEquals(EmailLoginActivity.class.getName(), change.getComponent().getClassName());
		// The change-account path marks the login screen with isNotChangeAccount=true.
		assertTrue(change.getBooleanExtra("isNotChangeAccount", false));
		TestSupport.click(account, R.string.account_change_pwd);
		assertEquals(ChangeAccountActivity.class.getName(), next(account));
		TestSupport.click(account, R.string.account_register_new);
		Intent register = shadowOf(account).getNextStartedActivity();
		assertEquals(EmailRegisterActivity.class.getName(), register.getComponent().getClassName());
		// Registering a new account from settings sends isLogin=false, the extra
		// registerChecksThenServerAnswers also starts with.
		assertFalse(register.getBooleanExtra("isLogin", true));

		// options.db exists before log out, so the empty database list afterwards shows that log
		// out deleted it.
		assertTrue(Arrays.asList(app.databaseList()).contains("options.db"));
		TestSupport.click(account, R.string.account_logout);
		Intent out = shadowOf(account).getNextStartedActivity();
		assertEquals(RegisterOrLoginActivity.class.getName(), out.getComponent().getClassName());
		assertTrue(out.getBooleanExtra("logout", false));
		// Both the settings screen and the list behind it finish.
		assertTrue(account.isFinishing() && list.isFinishing());
		assertEquals(0, app.databaseList().length);
		assertNull(app.getSharedPreferences("sp1215_account", 0).getString("email", null));
		// The push unbinding is polled for up to 10 s instead of being checked at once.
		assertTrue(TestSupport.waitFor(() -> ServerStandIns.pushBindings(regid).isEmpty(), 10000));
	}

	/** The help center's pages, the version screen and the support screens. */
	@Test
	public void helpCenterAndInformationScreens() {
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		// Each row label is paired with the drawable its help page must show; the page title must
		// equal the row's label.
		int[][] pages = { { R.string.faq, R.drawable.faq }, { R.string.help_tips1, R.drawable.instal },
				{ R.string.help_tips4, R.drawable.exchanges } };
		for (int[] page : pages) {
			TestSupport.click(help, page[0]);
			ShowHelpTextActivity show = Robolectric.buildActivity(ShowHelpTextActivity.class,
					shadowOf(help).getNextStartedActivity()).setup().get();
			assertEquals(help.getString(page[0]), ((TextView) show.findViewById(R.id.title)).getText().toString());
			ImageView iv = show.findViewById(R.id.iv);
			// The image is identified by the resource it was created from.
			assertEquals(page[1], shadowOf(iv.getDrawable()).getCreatedFromResId());
		}
		TestSupport.click(help, R.string.account_about);
		assertEquals(TechnicalSupportActivity.class.getName(), next(help));
		TestSupport.click(help, R.string.account_version);
		BMInfoActivity info = Robolectric.buildActivity(BMInfoActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertEquals(info.getString(R.string.app_name), ((TextView) info.findViewById(R.id.bm_info_name)).getText().toString());
		assertEquals("Version 1.0 (1)", ((TextView) info.findViewById(R.id.bm_info_version)).getText().toString());

		// TestSupport.withText returns a view showing the given text, so a non-null result means
		// the support text is on screen.
		assertNotNull(TestSupport.withText(Robolectric.buildActivity(TechnicalSupportActivity.class).setup().get()
				.getWindow().getDecorView(), help.getString(R.string.account_tech_text)));
		assertNotNull(TestSupport.withText(Robolectric.buildActivity(ContactUsActivity.class).setup().get()
				.getWindow().getDecorView(), help.getString(R.string.account_contact_text)));
	}

	private static void feedback(Activity a, String email, String model, String phone, int message) {
		type(a, R.id.reciveaddress, email);
		type(a, R.id.model_et, model);
		type(a, R.id.phone, phone);
		// The reply address, model and phone are retyped on each call; subject and content stay as
		// typed once.
		expect(a, R.string.account_send, message);
	}

	/** The checks, no network, then the mail with subject, sender, phone and text reaches the mail server; a failed send is shown. */
	@Test
	public void feedbackMailReachesTheMailServer() {
		String email = email("feedback");
		app.getSharedPreferences("sp1215_account", 0).edit().putString("email", email).commit();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The screen fills in the reply address from sp1215_account.
		assertEquals(email, ((EditText) a.findViewById(R.id.reciveaddress)).getText().toString());
		// The subject contains the unique e-mail, so this mail can be picked out among those from
		// other runs.
		type(a, R.id.theam, "Night vision " + email);
		type(a, R.id.content, "The picture stays dark.");
		// Bad address, empty model and empty phone each get their own toast.
		feedback(a, "feedback.example", "610", "555", R.string.add_tips47);
		feedback(a, email, "", "555", R.string.model_null);
		feedback(a, email, "610", "", R.string.add_tips48);
		// With no active network the screen shows add_tips49. The saved NetworkInfo is then put
		// back, so the next send goes out and shows add_tips50.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		feedback(a, email, "610", "555", R.string.add_tips49);
		shadowOf(cm).setActiveNetworkInfo(network);
		feedback(a, email, "610", "555", R.string.add_tips50);

		// A one-element array lets the lambda hand back the mail it found.
		String[] mail = new String[1];
		assertTrue(TestSupport.waitFor(() -> {
			List<String> mails = ServerStandIns.mails();
			for (String m : mails) {
				if (m.contains("Subject: Night vision " + email)) {
					mail[0] = m;
				}
			}
			return mail[0] != null;
		}, 15000));
		// The sender and recipient are set by the screen; only the sender e-mail and the phone
		// come from the form, in the body layout shown here.
		assertTrue(mail[0], mail[0].contains("From: feedback@vendor.example\nTo: support@vendor.example"));
		assertTrue(mail[0], mail[0].contains("Sender email: " + email + "\nSender phone:555\nThe picture stays dark."));
		// With the mail host refused, pressing send again shows warn_operation_failed.
		unreachable("smtp.qq.com", () -> {
			TestSupport.click(a, R.string.account_send);
			assertTrue(toast(a, R.string.warn_operation_failed));
		});
	}
}
