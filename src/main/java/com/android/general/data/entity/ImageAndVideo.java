/*
 * Stores one photo-log item as four strings. Nothing here checks type, so deciding between picture
 * ("img") and video is left to the caller.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One picture or video of a photo log: type "img" is a picture, any other a video.
 */
public class ImageAndVideo extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Plain text, unlike the ProductTime dates that Seal and Play use.
     */
    private String send_time;
    private String thumbnail;
    private String type;
    private String url;

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
