/*
 * Stores a user's data as plain fields with getters and setters: identity, contact, counts, chat
 * login, group state and invites. Nothing is checked or derived here. Each setter overwrites only
 * its own field, so related fields such as has_group and groupList, or mobile and telphone, stay
 * as the caller set them.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

import org.json.JSONArray;

public class User extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private int organizedActivityNumber;
    private String headImage;
    private String nickName;
    private int unReadMessageNumber;
    private boolean has_group;
    /**
     * Public and also reached through isRealName() and setRealName(boolean), so code may change it
     * directly without a setter; it defaults to false.
     */
    public boolean isRealName;

    private String grade;
    private String introduction;
    private String idCard;
    private int joinedActivityNumber;
    private String token;
    /**
     * Separate from the isRealName flag: setRealName(String) sets this name while
     * setRealName(boolean) sets the flag, so the argument type decides which field changes.
     */
    private String realName;
    /**
     * An int count that defaults to 0. No method here adds to or subtracts from it, so changes go
     * through setCash.
     */
    private int cash;
    private String mobile;
    private String userEasemobName;
    /**
     * The chat login name and password are held as given in plain fields and returned unchanged by
     * their getters.
     */
    private String userEasemobPassword;
    private String userGuid;
    private String tags;
    private String telphone;
    private String reTags;

    public String getReTags() {
        return reTags;
    }

    public void setReTags(String reTags) {
        this.reTags = reTags;
    }

    /**
     * Stored as a raw long, default 0, with no unit or conversion applied here.
     */
    private long expire;
    /**
     * An org.json array held by reference, null until set. setGroupList keeps the caller's array,
     * so later puts into it show up here.
     */
    private JSONArray groupList;
    /**
     * Defaults to 0. Nothing here decreases it, so the caller sets each new remainder.
     */
    private int inviteRemains;

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getUserEasemobName() {
        return userEasemobName;
    }

    public void setUserEasemobName(String userEasemobName) {
        this.userEasemobName = userEasemobName;
    }

    public String getUserEasemobPassword() {
        return userEasemobPassword;
    }

    public void setUserEasemobPassword(String userEasemobPassword) {
        this.userEasemobPassword = userEasemobPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUnReadMessageNumber() {
        return unReadMessageNumber;
    }

    public void setUnReadMessageNumber(int unReadMessageNumber) {
        this.unReadMessageNumber = unReadMessageNumber;
    }

    public boolean isRealName() {
        return isRealName;
    }

    public void setRealName(boolean isRealName) {
        this.isRealName = isRealName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getInviteRemains() {
        return inviteRemains;
    }

    public void setInviteRemains(int inviteRemains) {
        this.inviteRemains = inviteRemains;
    }

    public int getJoinedActivityNumber() {
        return joinedActivityNumber;
    }

    public void setJoinedActivityNumber(int joinedActivityNumber) {
        this.joinedActivityNumber = joinedActivityNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getOrganizedActivityNumber() {
        return organizedActivityNumber;
    }

    public void setOrganizedActivityNumber(int organizedActivityNumber) {
        this.organizedActivityNumber = organizedActivityNumber;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the constant 0 and reads no field; the stored count is in getUnReadMessageNumber.
     */
    public int getUnreadMsgCount() {
        return 0;
    }

    public JSONArray getGroupList() {
        return groupList;
    }

    public void setGroupList(JSONArray groupList) {
        this.groupList = groupList;
    }

    public boolean isHas_group() {
        return has_group;
    }

    public void setHas_group(boolean has_group) {
        this.has_group = has_group;
    }
}
