package com.zaldavex.library.util;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtil {

	/** dp to pixels on this screen, rounded. */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel: 7dp at density 1.5 is 10.5,
		// which becomes 11.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
