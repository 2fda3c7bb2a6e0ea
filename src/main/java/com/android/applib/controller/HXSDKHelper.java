package com.android.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Base of the app's chat helper: starts the chat SDK and keeps the chat user name and password,
 * so that a session survives a restart of the app. The one instance is the app's subclass.
 */
public abstract class HXSDKHelper {
	/**
	 * One file holds both keys, so save() can write them together.
	 */
	private static final String PREFS = "hx_session";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PASSWORD = "password";

	private static HXSDKHelper instance;

	private Context appContext;
	private String hxId;
	private String password;

	protected HXSDKHelper() {
		// The latest subclass instance wins; getInstance() returns null until one has been
		// constructed.
		instance = this;
	}

	public static HXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * Starts the chat SDK and, when a user name and password were stored, signs that user in
	 * again (at once, without the network).
	 */
	public void onInit(Context context) {
		appContext = context;
		// The SDK must be started before the login below or any other EMChatManager call.
		EMChat.getInstance().init(context);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		hxId = prefs.getString(KEY_HX_ID, null);
		password = prefs.getString(KEY_PASSWORD, null);
		// Login runs only when both stored values are non-empty; a half-saved pair is ignored.
		if (!TextUtils.isEmpty(hxId) && !TextUtils.isEmpty(password)) {
			EMChatManager.getInstance().login(hxId, password, null);
		}
	}

	/**
	 * True while the chat SDK has a signed-in user.
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		// Before onInit sets appContext, save() does nothing, so the value lives only in memory.
		save();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		save();
	}

	/**
	 * Signs out of the chat and forgets the stored user name and password; done when this
	 * returns. The callback may be null.
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		hxId = null;
		password = null;
		// Writing nulls removes both keys, so the next onInit does not sign in again.
		save();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void save() {
		if (appContext == null) {
			return;
		}
		// A null value removes the key.
		appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_HX_ID, hxId)
				.putString(KEY_PASSWORD, password)
				.commit();
	}
}
