package com.norsalin.ipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	public static long getLastReceivePushMessageTime(Context context) {
		return prefs(context).getLong("pushMessageTime", 0);
	}

	public static void setReceivePushMessageTime(Context context, long time) {
		prefs(context).edit().putLong("pushMessageTime", time).commit();
	}

	public static int getLastReceivePushMessageId(Context context) {
		return prefs(context).getInt("pushMessageId", -1);
	}

	public static void setReceivePushMessageId(Context context, int id) {
		prefs(context).edit().putInt("pushMessageId", id).commit();
	}

	public static void setIsAuto(Context context, boolean isAuto) {
		prefs(context).edit().putBoolean("isAuto", isAuto).commit();
	}

	/**
	 * The unit the temperatures are shown in: true for Celsius (the default). The int "atmode" that
	 * the chart and page 12 read is another setting: page 12 converts to this unit in its mode 0.
	 */
	public static boolean readCentigrade(Context context) {
		return prefs(context).getBoolean("isCentigrade", true);
	}

	public static void writeCentigrade(Context context, boolean isCentigrade) {
		prefs(context).edit().putBoolean("isCentigrade", isCentigrade).commit();
	}

	public static boolean readPTZDirection(Context context) {
		return prefs(context).getBoolean("ptzDirection", false);
	}

	public static void writePTZDirection(Context context, boolean direction) {
		prefs(context).edit().putBoolean("ptzDirection", direction).commit();
	}

	public static int cToF(int c) {
		return Math.round(c * 9 / 5f + 32);
	}

	public static int fToC(int f) {
		return Math.round((f - 32) * 5 / 9f);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSDCardValid() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A file name stamped with the time: type 0 a snapshot (.png), type 2 a recording (.mp4). */
	public static String getFileNameWithTime(int type) {
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return type == 2 ? "VID_" + time + ".mp4" : "IMG_" + time + ".png";
	}

	/** Lists a finished recording in the media store (through the scanner: the store takes no file path since Android 10). */
	public static void refreshVideoOnDB(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "video/mp4" }, null);
	}

	/** The local time as the camera reads it: year (2 bytes, little-endian), month, day, weekday, hour, minute, second. */
	public static byte[] getLocalTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		return new byte[] { (byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
	}

	/** The length of the text in a zero-padded field: up to its first zero byte. */
	public static int textLength(byte[] data) {
		int i = 0;
		while (i < data.length && data[i] != 0) {
			i++;
		}
		return i;
	}

	public static String getString(byte[] data) {
		return new String(data, 0, textLength(data));
	}

	/** The SSID as WifiInfo gives it, without its quotes. */
	public static String getSSID(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
