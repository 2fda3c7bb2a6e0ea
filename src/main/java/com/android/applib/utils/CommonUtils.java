package com.android.applib.utils;

import android.os.Environment;

/**
 * Checks the chat screens make before they use the device.
 */
public class CommonUtils {

	/**
	 * Whether external storage (the SD card) is mounted and writable, e.g. for a camera shot.
	 */
	public static boolean hasSdcard() {
		// Any other state, such as read-only or removed, counts as having no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
