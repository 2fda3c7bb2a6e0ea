/*
 * Holds one recommended master as the server sends it, with no logic beyond getters and setters.
 * The three service flags are ints, so an unset flag reads 0, while every string stays null until
 * it is set. The last play is kept as its title and its start date as text, next to activity_guid.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * A recommended master (达人): who they are, what they offer (live broadcasts, consulting, tours),
 * the places they know and their last play.
 */
public class MasterModel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Each flag is an int rather than a boolean, so a caller compares it with a number itself.
     * Nothing here limits it to 0 and 1 or keeps the three flags consistent with one another.
     */
    private int has_broadcast_service;
    private int has_consulting_service;
    private int has_tour_service;
    /**
     * Name and picture address are stored as given; an empty or null value is not replaced by any
     * default here.
     */
    private String nick_name;
    /**
     * Free text as the server sends it; nothing here splits it into single places.
     */
    private String familiar_destinations;
    private String url;
    private String user_guid;
    private String user_image;
    private String permanent_destinations;
    /**
     * The start date is text, unlike the ProductTime dates of Play, so comparing it with other
     * dates needs parsing first.
     */
    private String user_last_activity_start_date;
    private String user_last_activity_title;
    private String activity_guid;
    /**
     * Recommend_reason and tag are free text shown as given; nothing here trims or checks them.
     */
    private String recommend_reason;
    private String tag;

    public int getHas_broadcast_service() {
        return has_broadcast_service;
    }

    public void setHas_broadcast_service(int has_broadcast_service) {
        this.has_broadcast_service = has_broadcast_service;
    }

    public int getHas_consulting_service() {
        return has_consulting_service;
    }

    public void setHas_consulting_service(int has_consulting_service) {
        this.has_consulting_service = has_consulting_service;
    }

    public int getHas_tour_service() {
        return has_tour_service;
    }

    public void setHas_tour_service(int has_tour_service) {
        this.has_tour_service = has_tour_service;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getFamiliar_destinations() {
        return familiar_destinations;
    }

    public void setFamiliar_destinations(String familiar_destinations) {
        this.familiar_destinations = familiar_destinations;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setPermanent_destinations(String permanent_destinations) {
        this.permanent_destinations = permanent_destinations;
    }

    public void setUser_last_activity_start_date(String user_last_activity_start_date) {
        this.user_last_activity_start_date = user_last_activity_start_date;
    }

    public String getUser_last_activity_title() {
        return user_last_activity_title;
    }

    public void setUser_last_activity_title(String user_last_activity_title) {
        this.user_last_activity_title = user_last_activity_title;
    }

    public void setActivity_guid(String activity_guid) {
        this.activity_guid = activity_guid;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
