/*
 * A plain data holder for one travel note: each field is a private value written through its
 * setter and, apart from activity_guid, read back through its getter. Nothing here checks,
 * converts or derives a value; each getter returns exactly what was last set, or null (0 for
 * is_joinable) if nothing was.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One of my travel notes ("晒游记") in the list: its page and the play it is about.
 */
public class Travel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String guid;
    private String activity_guid;
    private String title;
    private String head_image;
    /**
     * Kept as text exactly as set; nothing here parses or checks its date format.
     */
    private String departureDate;
    /**
     * Kept as the int it is given; this class gives no meaning to any value of it.
     */
    private int is_joinable;
    private String url;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setActivity_guid(String activity_guid) {
        this.activity_guid = activity_guid;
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

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public int getIs_joinable() {
        return is_joinable;
    }

    public void setIs_joinable(int is_joinable) {
        this.is_joinable = is_joinable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
