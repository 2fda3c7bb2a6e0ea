package com.android.yiqiwan;

import com.android.applib.controller.HXSDKHelper;
import com.android.general.data.entity.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: the session handling of HXSDKHelper plus the contact list, keyed by chat
 * user name.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();

	public Map<String, User> getContactList() {
		// This is the live map, so changes callers make go straight into it.
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		// Null becomes an empty map, so getContactList() never returns null.
		this.contactList = contactList != null ? contactList : new HashMap<String, User>();
	}
}
