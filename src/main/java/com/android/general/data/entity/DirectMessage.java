/*
 * Carries one private message or conversation summary exactly as its caller sets it, with no logic
 * beyond getters and setters. The fields are text except the unread count, and every getter
 * returns the stored value unchanged.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * A private message ("私信"): one message of a conversation, or a conversation's last message
 * with the partner and the count of their unread messages.
 */
public class DirectMessage extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String content;
    private String from_user_avatar;
    /**
     * The sender's name is for showing, and from_user_guid names the sender apart from that text.
     */
    private String from_user_name;
    private String from_user_guid;
    /**
     * The send time stays the text it arrives as; nothing here parses or orders it.
     */
    private String send_time_string;
    /**
     * An int, so a message whose count was never set reads 0, not null.
     */
    private int unread_message_number;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public String getFrom_user_guid() {
        return from_user_guid;
    }

    public void setFrom_user_guid(String from_user_guid) {
        this.from_user_guid = from_user_guid;
    }

    public String getSend_time_string() {
        return send_time_string;
    }

    public void setSend_time_string(String send_time_string) {
        this.send_time_string = send_time_string;
    }

    public int getUnread_message_number() {
        return unread_message_number;
    }

    public void setUnread_message_number(int unread_message_number) {
        this.unread_message_number = unread_message_number;
    }
}
