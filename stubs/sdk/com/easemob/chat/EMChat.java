// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.PathUtil;

/**
 * The chat core of this process: started once with the application context, and told when the
 * screens are ready for new-message broadcasts.
 */
public class EMChat {
	private static final EMChat instance = new EMChat();

	private volatile Context appContext;
	private volatile boolean appInited;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Starts the core as a new process would: no signed-in user, no conversations in memory, no
	 * screen ready for broadcasts yet; also sets up PathUtil's folders.
	 */
	public void init(Context context) {
		appContext = context;
		appInited = false;
		EMChatManager.getInstance().reset();
		PathUtil.getInstance().init(context);
	}

	/**
	 * From now on received messages are announced with the new-message broadcast; before it they
	 * are only stored. Calling it again changes nothing.
	 */
	public void setAppInited() {
		appInited = true;
	}

	boolean isAppInited() {
		return appInited;
	}

	Context getAppContext() {
		return appContext;
	}
}
