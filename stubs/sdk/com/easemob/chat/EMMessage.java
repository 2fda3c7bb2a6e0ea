// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

import java.util.UUID;

/**
 * One chat message: who sent it, to whom (a user or a group id), its type and body.
 */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private final String msgId = UUID.randomUUID().toString();
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private final String from;
	private String to;
	private MessageBody body;

	EMMessage(Type type, Direct direct, String from) {
		this.type = type;
		this.direct = direct;
		this.from = from;
	}

	/**
	 * A message from the signed-in user; a single chat until setChatType says otherwise.
	 */
	public static EMMessage createSendMessage(Type type) {
		String user = EMChatManager.getInstance().getCurrentUser();
		return new EMMessage(type, Direct.SEND, user == null ? "" : user);
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Sets the receiver: a user name, or the group id for a group message.
	 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to == null ? "" : to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/**
	 * No sender in this stand-in sets custom attributes, so every name is absent and the default
	 * is returned.
	 */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		return defaultValue;
	}
}
