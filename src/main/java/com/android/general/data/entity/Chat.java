/*
 * Holds one chat or group entry as plain fields with getters and setters and no logic of its own.
 * Nothing here checks or links fields. The unread count, the conversation and user lists, the
 * group id and the three ProductTime dates are each set on their own, so a caller that changes one
 * must update related ones itself. List and object setters store the reference passed in, so later
 * changes to that list show through the getter.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;
import com.easemob.chat.EMConversation;

import java.util.List;

public class Chat extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String from;
    private String to;
    private String destination;

    /**
     * Left unset, this int reads 0 and so means the stopped state; any other number is stored as
     * given.
     */
    private int is_joinable; // 0: 聊天停止， 1：聊天中
    /**
     * Width and height default to 0 until set, so a caller that divides one by the other for an
     * aspect ratio must check for 0 first.
     */
    private int latest_image_width;
    private int latest_image_height;
    /**
     * Kept as a String, not a parsed time, so the caller must parse it before ordering or
     * comparing it.
     */
    private String latest_image_time;
    /**
     * Defaults to 0, the not-joined state. Values 1 and 2 both mean joined, so a membership test
     * should check for nonzero rather than for 1 alone.
     */
    private int joined; // 0: 未参与 1：参与并且付款 2，参与没有付款

    /**
     * Kept apart from joined: nothing here keeps the two consistent, and this flag defaults to
     * false.
     */
    private boolean in_group;

    private String guid;
    private String title;
    private String head_image;
    private String easemob_group;
    /**
     * Start, end and stop dates are ProductTime references, null until set; their getters return
     * that null as is.
     */
    private ProductTime start_date;
    private ProductTime end_date;
    private int stage;
    private String stage_name;
    /**
     * A stored count only. It is not derived from emConversationList, so it changes only through
     * its setter.
     */
    private int unread_MsgsCount;
    private List<EMConversation> emConversationList;//环信用的变量
    /**
     * Held by reference like the conversation list: setUserList does not copy, so the caller and
     * this object share the same list.
     */
    private List<User> userList;//环信用的变量
    private String new_message;
    /**
     * Defaults to 0 when unset, which reads as the first listed kind.
     */
    private int type;  // 0：一日游;1:俱乐部;
    private User owner;
    private ProductTime stop_date;

    public ProductTime getStop_date() {
        return stop_date;
    }

    public void setStop_date(ProductTime stop_date) {
        this.stop_date = stop_date;
    }

    public String getNew_message() {
        return new_message;
    }

    public void setNew_message(String new_message) {
        this.new_message = new_message;
    }

    public List<EMConversation> getEmConversationList() {
        return emConversationList;
    }

    public void setEmConversationList(List<EMConversation> emConversationList) {
        this.emConversationList = emConversationList;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getEasemob_group() {
        return easemob_group;
    }

    public void setEasemob_group(String easemob_group) {
        this.easemob_group = easemob_group;
    }


    public ProductTime getStart_date() {
        return start_date;
    }

    public void setStart_date(ProductTime start_date) {
        this.start_date = start_date;
    }

    public ProductTime getEnd_date() {
        return end_date;
    }

    public void setEnd_date(ProductTime end_date) {
        this.end_date = end_date;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getStage_name() {
        return stage_name;
    }

    public void setStage_name(String stage_name) {
        this.stage_name = stage_name;
    }

    public int getUnread_MsgsCount() {
        return unread_MsgsCount;
    }

    public void setUnread_MsgsCount(int unread_MsgsCount) {
        this.unread_MsgsCount = unread_MsgsCount;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getIs_joinable() {
        return is_joinable;
    }

    public void setIs_joinable(int is_joinable) {
        this.is_joinable = is_joinable;
    }

    public int getLatest_image_width() {
        return latest_image_width;
    }

    public void setLatest_image_width(int latest_image_width) {
        this.latest_image_width = latest_image_width;
    }

    public int getLatest_image_height() {
        return latest_image_height;
    }

    public void setLatest_image_height(int latest_image_height) {
        this.latest_image_height = latest_image_height;
    }

    public String getLatest_image_time() {
        return latest_image_time;
    }

    public void setLatest_image_time(String latest_image_time) {
        this.latest_image_time = latest_image_time;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public boolean isIn_group() {
        return in_group;
    }

    public void setIn_group(boolean in_group) {
        this.in_group = in_group;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
