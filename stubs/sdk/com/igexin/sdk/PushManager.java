// Stand-in for the Getui push SDK: plain stand-in with the member the app calls, see README.
package com.igexin.sdk;

import android.content.Context;

/**
 * The push client.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * There is no push server here, so there is no client to start.
	 */
	public void initialize(Context context) {
	}
}
