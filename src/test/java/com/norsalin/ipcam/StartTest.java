package com.norsalin.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.norsalin.ipcam.mycamera.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CamState;

@RunWith(AppTestRunner.class)
public class StartTest {

	/**
	 * Compares indicator dots by the drawable resource they were created from, not by pixels.
	 */
	private static int drawn(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void introLeadsToLoginAndRegister() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BabyMonitorApp);
		MainActivity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView dot1 = intro.findViewById(R.id.tips1);
		ImageView dot2 = intro.findViewById(R.id.tips2);
		View skip = intro.findViewById(R.id.skip);
		assertEquals(R.drawable.point_check, drawn(dot1));
		assertEquals(View.GONE, skip.getVisibility());

		((ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(1);
		// After the pager moves to page 1, the checked dot moves to the second indicator and skip
		// appears.
		assertEquals(R.drawable.point, drawn(dot1));
		assertEquals(R.drawable.point_check, drawn(dot2));
		assertEquals(View.VISIBLE, skip.getVisibility());

		skip.performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(RegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
		// The default is true, so this passes only when the intro puts "logout" as false.
		assertFalse(next.getBooleanExtra("logout", true));
		assertTrue(intro.isFinishing());

		// Built from the intent the intro started, so its extras reach the choice screen.
		ActivityController<RegisterOrLoginActivity> choice = Robolectric.buildActivity(RegisterOrLoginActivity.class, next).setup();
		TestSupport.click(choice.get(), R.string.register);
		assertEquals("com.norsalin.ipcam.EmailRegisterActivity",
				shadowOf(choice.get()).getNextStartedActivity().getComponent().getClassName());
		// Each getNextStartedActivity call takes the next started intent in order, so the login
		// check sees the second click's intent, not the register one.
		TestSupport.click(choice.get(), R.string.login);
		assertEquals("com.norsalin.ipcam.EmailLoginActivity",
				shadowOf(choice.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(choice.get().isFinishing());
	}

	/** The QR module's own R class reaches the app's resources under its fixed ids. */
	@Test
	public void qrModuleIdsResolve() {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("activity_capture_barcode", res.getResourceEntryName(com.demo.selfqrcode.R.layout.activity_capture_barcode));
		assertEquals("decode", res.getResourceEntryName(com.demo.selfqrcode.R.id.decode));
		assertEquals(res.getString(R.string.warn_camera_uid_empty), res.getString(com.demo.selfqrcode.R.string.warn_camera_uid_empty));
	}

	/** The saved cameras are loaded and connected at start: 817 gives the firmware's last number, a wrong password shows. */
	@Test
	public void savedCamerasConnectAtStart() {
		CamState nursery = StandIns.cameras().camera("NRSL7A3K9Q2W5E8R1T6Y");
		BabyMonitorApp app = (BabyMonitorApp) RuntimeEnvironment.getApplication();
		MyCamera right = new MyCamera("Nursery", nursery.uid, "admin", nursery.password, app);
		// Its password is not its own, so its login is expected to end in the "password wrong"
		// status checked below.
		MyCamera wrong = new MyCamera("Garden", "NRDO3H7Q4T6P5A6H7G7G", "admin", "not-its-password", app);
		right.mModel = nursery.model;
		wrong.mModel = "650";
		app.cameraList.add(right);
		app.cameraList.add(wrong);
		app.saveCamInfo();

		// The checks below look cameras up by uid after this reload from what saveCamInfo stored.
		app.loadCamInfo();
		assertEquals(2, app.cameraList.size());
		MyCamera loaded = app.exportCameraOf(nursery.uid);
		// Runs the main looper until both cameras report, for up to 10 s. Version 15 comes from
		// the device-info reply.
		assertTrue(TestSupport.waitFor(() -> "online".equals(loaded.exportStatus()) && loaded.version == 15
				&& "password wrong".equals(app.exportCameraOf(wrong.mUID).exportStatus()), 10000));
		assertEquals("Nursery", app.exportCamRowInfo().get(0).name);
		// Ends both sessions so they don't carry into later tests in the same JVM.
		StandIns.disconnectAll(app);
	}
}
