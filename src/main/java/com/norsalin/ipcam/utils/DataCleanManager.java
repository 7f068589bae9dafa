package com.norsalin.ipcam.utils;

import android.content.Context;

/**
 * Clears the app's local data.
 */
public class DataCleanManager {

	/** Deletes every database of the app (/data/data/<package>/databases). */
	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
