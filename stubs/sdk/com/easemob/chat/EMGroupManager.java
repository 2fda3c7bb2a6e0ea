// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

/**
 * Groups of the signed-in user. Membership is kept by the app's own server, and any group id it
 * hands out works as a conversation id here, so the stand-in holds no group list.
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Nothing to load: there is no group list (see the class comment).
	 */
	public void loadAllGroups() {
	}
}
