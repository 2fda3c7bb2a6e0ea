// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

/**
 * Text of a TXT message.
 */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.TXT;
	}
}
