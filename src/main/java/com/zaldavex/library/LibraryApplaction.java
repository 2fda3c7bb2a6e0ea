package com.zaldavex.library;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base application: sets up the image loader and keeps the screen width in pixels.
 */
public class LibraryApplaction extends Application {
	/**
	 * Zero until onCreate runs. It is set only there, never updated later.
	 */
	private static int screenWidth;

	@Override
	public void onCreate() {
		super.onCreate();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Done here so the loader is set up before any activity shows an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static int getScreenWidth() {
		return screenWidth;
	}
}
