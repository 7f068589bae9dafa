/*
 * Reads and writes app settings in the default shared preferences. These are a first-launch flag,
 * the saved login email and password, Wi-Fi passwords keyed by network name, and whether push
 * notifications are shown. Every setter writes with commit, which saves synchronously before
 * returning.
 */
package com.norsalin.ipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {
	/**
	 * Returns true exactly once per install and false afterwards. The flag is cleared on the first
	 * call, so a second check in the same launch already sees false. The stored key must stay
	 * spelled as it is, or existing installs would look new.
	 */
	public static boolean isFirst(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean first = sp.getBoolean("Frist", true);

		if (first) {
			SharedPreferences.Editor et = sp.edit();
			et.putBoolean("Frist", false);
			et.commit();
			return true;
		}
		return false;
	}

	public static void setCurrentLoginEmail(Context context, String loginEmail) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor et = sp.edit();
		et.putString("loginEmail", loginEmail);
		et.commit();
	}

	public static String getCurrentLoginEmail(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Null means no email has been saved.
		return sp.getString("loginEmail", null);
	}

	public static void setCurrentLoginEmailPassword(Context context, String loginEmailPassword) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor et = sp.edit();
		et.putString("loginPassword", loginEmailPassword);
		et.commit();
	}

	public static String getCurrentLoginEmailPassword(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("loginPassword", null);
	}

	/**
	 * The network name is used directly as the key, in the same store as the other settings; null
	 * means nothing is saved for that name.
	 */
	public static String getLastWifiAndPassword(Context context, String name) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(name, null);
	}

	public static void setLastWifiAndPassword(Context context, String name, String password) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor et = sp.edit();
		et.putString(name, password);
		et.commit();
	}

	public static void setIsPushNotifyShow(Context context, boolean isTrue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor et = sp.edit();
		et.putBoolean("pushMessage", isTrue);
		et.commit();
	}

	public static boolean getIsPushNotifyShow(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so notifications show until the user turns them off.
		return sp.getBoolean("pushMessage", true);
	}
}
