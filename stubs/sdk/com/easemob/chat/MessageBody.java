// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

/**
 * Content of a message; the concrete bodies say which message type they carry.
 */
public abstract class MessageBody {
	abstract EMMessage.Type type();
}
