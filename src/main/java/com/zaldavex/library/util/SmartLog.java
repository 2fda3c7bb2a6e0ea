package com.zaldavex.library.util;

import android.util.Log;

/**
 * Log wrapper that can be switched off and takes null messages.
 */
public class SmartLog {
	/**
	 * Public and not final, so setting it false silences every log call here.
	 */
	public static boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			// Log takes no null message, so String.valueOf writes "null" instead.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}
}
