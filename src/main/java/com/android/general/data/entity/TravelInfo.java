package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One row of a trip's description: a title, a text or an image, and its day. Which one it
 * is shows by which of title, textDescription and imageUrl is not null.
 */
public class TravelInfo extends BaseEntity {
    /**
     * Fixed so that rows serialized earlier can still be read while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String textDescription;
    private String imageUrl;
    /**
     * Only set here: no getter reads it back, and imageUrl is the field the image is shown from.
     */
    private String localImageUrl;
    /**
     * True while imageUrl is a path on the phone (not yet a server address).
     */
    private boolean imagePathIsLocal;
    /**
     * The day this row belongs to, yyyy-MM-dd.
     */
    private String date;
    /**
     * Whether the row shows the day header (the first row of each day).
     */
    private boolean dateShown;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public boolean isImagePathIsLocal() {
        return imagePathIsLocal;
    }

    public void setImagePathIsLocal(boolean imagePathIsLocal) {
        this.imagePathIsLocal = imagePathIsLocal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isDateShown() {
        return dateShown;
    }

    /**
     * This is not derived from date here. Whoever builds the rows sets it, on exactly one row per
     * day.
     */
    public void setDateShown(boolean dateShown) {
        this.dateShown = dateShown;
    }
}
