package com.norsalin.ipcam;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The home's tabs as a device runs them (declared in robolectric.properties). Robolectric's own
 * shadows of TabActivity, TabHost and TabHost.TabSpec fake the tabs and start no screen; these
 * three have no methods, so the framework's code runs. LocalActivityManager needs the system's
 * ActivityThread, so its shadow builds each tab's activity with Robolectric.
 */
public class TabShadows {

	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	/**
	 * A tab's activity is built the first time its id is shown and follows the host: resumed while
	 * the host is, paused when another tab is shown. It is not made visible, because the TabHost
	 * adds its window's decor view to the tab content.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		private ActivityController<? extends Activity> shown;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = tabs.get(id);
			if (tab == null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				tab = Robolectric.buildActivity(screen, intent).create().start().postCreate(null);
				tabs.put(id, tab);
			}
			if (tab != shown && resumed) {
				if (shown != null) shown.pause();
				tab.resume();
			}
			shown = tab;
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return shown == null ? null : shown.get();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (shown != null) shown.resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (shown != null) shown.pause();
		}
	}
}
