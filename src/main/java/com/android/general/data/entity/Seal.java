package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

import java.util.List;

/**
 * One day of a group's photo log: the day and the pictures and videos sent on it.
 */
public class Seal extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * May be null until set; time inside it may be -1.
     */
    private ProductTime date;
    /**
     * Null until set. The getter returns the stored list itself.
     */
    private List<ImageAndVideo> imageAndVideos;

    public ProductTime getDate() {
        return date;
    }

    public void setDate(ProductTime date) {
        this.date = date;
    }

    public List<ImageAndVideo> getImageAndVideos() {
        return imageAndVideos;
    }

    public void setImageAndVideos(List<ImageAndVideo> imageAndVideos) {
        this.imageAndVideos = imageAndVideos;
    }
}
