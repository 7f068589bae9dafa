// Stand-in for the push client library (not served here, and it needs its maker's servers): init
// registers this install under a random registration id, kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "push_client";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, 0);
		if (!sp.contains("regid")) {
			sp.edit().putString("regid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** This install's registration id, or "" before init. */
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString("regid", "");
	}
}
