// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the chat keeps its files in; set up by EMChat.init.
 */
public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	private File imagePath;

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		return instance;
	}

	/**
	 * Pictures go to the app's folder on external storage, where a camera app can write them.
	 */
	public void init(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/image");
		}
		imagePath = dir;
	}

	public File getImagePath() {
		return imagePath;
	}
}
