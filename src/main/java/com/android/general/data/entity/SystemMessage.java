package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One row of the message centre: a system message (content and send time) or a favour, which
 * also names the user who sent it.
 */
public class SystemMessage extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * This field, user_guid and head_image are set only for a favour; a plain system message
     * leaves them null.
     */
    private String user_name;
    private String user_guid;
    private String head_image;
    /**
     * A ProductTime whose time may be -1 when the server sent none.
     */
    private ProductTime send_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public ProductTime getSend_time() {
        return send_time;
    }

    public void setSend_time(ProductTime send_time) {
        this.send_time = send_time;
    }
}
