// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and the signed-in user's conversations, kept in memory for the life of the process.
 * Each user's conversations stay when they sign out, so signing in again brings them back.
 */
public class EMChatManager {
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	private static final int ERROR_INVALID_ACCOUNT = 1;
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, Map<String, EMConversation>> userConversations = new HashMap<String, Map<String, EMConversation>>();
	/** The signed-in user's conversations by user or group id; a scratch map while nobody is. */
	private Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Signs in: any non-empty user name and password is accepted, and the user is signed in when
	 * this returns. The callback (may be null) runs later on the main thread.
	 */
	public void login(String username, String password, final EMCallBack callback) {
		final boolean accepted = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
		if (accepted) {
			synchronized (this) {
				currentUser = username;
				conversations = userConversations.get(username);
				if (conversations == null) {
					conversations = new HashMap<String, EMConversation>();
					userConversations.put(username, conversations);
				}
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (accepted) {
						callback.onSuccess();
					} else {
						callback.onError(ERROR_INVALID_ACCOUNT, "user name or password is empty");
					}
				}
			});
		}
	}

	/**
	 * Signs out at once; the user's conversations are put away until they sign in again.
	 */
	public synchronized void logout() {
		currentUser = null;
		conversations = new HashMap<String, EMConversation>();
	}

	/**
	 * The signed-in user name, or null.
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Nothing to read: the signed-in user's conversations are in memory from login on.
	 */
	public void loadAllConversations() {
	}

	/**
	 * The conversation with a user or in a group, made empty on first use; never null.
	 */
	public synchronized EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/**
	 * A message of the signed-in user's conversations by id, or null.
	 */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.findMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Action of the ordered broadcast sent for each received message, with the extras "msgid"
	 * and "from".
	 */
	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	/**
	 * Not in the real SDK: there is no chat server, so this is how a message from another member
	 * arrives (tests call it). The message is stored in the group's conversation and counted as
	 * unread; then, once EMChat.setAppInited() has been called, the ordered new-message broadcast
	 * is sent to this app.
	 */
	public EMMessage receiveGroupMessage(String groupId, String from, MessageBody body) {
		EMMessage message = new EMMessage(body.type(), EMMessage.Direct.RECEIVE, from);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		message.addBody(body);
		getConversation(groupId).addMessage(message);
		Context context = EMChat.getInstance().getAppContext();
		if (context != null && EMChat.getInstance().isAppInited()) {
			Intent intent = new Intent(NEW_MESSAGE_ACTION);
			intent.setPackage(context.getPackageName());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("from", from);
			context.sendOrderedBroadcast(intent, null);
		}
		return message;
	}

	/**
	 * Back to the state of a new process (EMChat.init).
	 */
	synchronized void reset() {
		userConversations.clear();
		conversations = new HashMap<String, EMConversation>();
		currentUser = null;
	}
}
