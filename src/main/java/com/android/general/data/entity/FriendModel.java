/*
 * Describes one other user as seen from the current user, with name, image, grade, phone and two
 * follow directions, all stored as Strings through getters and setters.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

public class FriendModel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String guid;
    private String user_name;
    private String head_image;
    private String grade;
    private String also;
    /**
     * The follow flags are Strings for opposite directions, one for each side. Both are null until
     * set, so checks on them must handle null before comparing text.
     */
    private String i_follow_him;
    /**
     * The only camelCase field here; its accessors follow that spelling, unlike the snake_case
     * rest.
     */
    private String phoneNumber;
    private String he_follow_me;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getI_follow_him() {
        return i_follow_him;
    }

    public void setI_follow_him(String i_follow_him) {
        this.i_follow_him = i_follow_him;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHe_follow_me() {
        return he_follow_me;
    }

    public void setHe_follow_me(String he_follow_me) {
        this.he_follow_me = he_follow_me;
    }

    public String getAlso() {
        return also;
    }

    public void setAlso(String also) {
        this.also = also;
    }
}
