// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages exchanged with one user or in one group, oldest first, and how many received ones
 * are unread.
 */
public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation() {
	}

	/**
	 * Appends the message; a received one counts as unread.
	 */
	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	/**
	 * The newest message, or null when there is none.
	 */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/**
	 * Marks every message read, as the conversation's screen does when it opens.
	 */
	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	/**
	 * All messages, oldest first; a copy that later messages do not change.
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return Collections.unmodifiableList(new ArrayList<EMMessage>(messages));
	}

	synchronized EMMessage findMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
