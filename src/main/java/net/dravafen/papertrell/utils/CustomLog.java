package net.dravafen.papertrell.utils;

import android.util.Log;

/**
 * Writes the app's error reports to the log.
 */
public class CustomLog {

	public static void writeCustomLog(String message) {
		Log.w("CustomLog", message);
	}
}
