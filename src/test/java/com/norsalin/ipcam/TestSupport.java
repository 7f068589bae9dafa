package com.norsalin.ipcam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests: waiting on the app's threads, and reading, filling and finding views. Every test class runs with @RunWith(AppTestRunner.class): see there why. */
public final class TestSupport {

	/** Runs the main looper until the condition holds; false after the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The first visible view under root whose text is the given text, or null. */
	public static View withText(View root, CharSequence text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits up to 10 s for the condition; the test fails if it does not come. */
	public static void await(BooleanSupplier condition) {
		assertTrue(waitFor(condition, 10000));
	}

	/** The text a TextView of the activity shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text a TextView under root shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the text into an EditText of the activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Whether a check box or switch of the activity is checked. */
	public static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	/** Clicks the view of the activity that shows the text of the given string resource. */
	public static void click(Activity activity, int stringId) {
		View view = withText(activity.getWindow().getDecorView(), activity.getString(stringId));
		if (view == null) {
			throw new AssertionError("no view shows " + activity.getString(stringId));
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Closes the screen: the camera keeps no hold of it. */
	public static void closeReleases(ActivityController<? extends IRegisterIOTCListener> screen, Camera c) {
		screen.pause().stop().destroy();
		assertFalse(c.unregisterIOTCListener(screen.get()));
	}
}
