/*
 * Holds one trip's title, reason, dates, cover picture, price packages and travel infos, with no
 * logic of its own. Each setter stores the reference it is given, so a list passed to setPriceList
 * or setTravelInfos stays shared with the caller and is not copied.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

import java.util.List;

/**
 * The trip being created, carried from screen to screen until it is sent to the server.
 */
public class Atravel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Title and reason are free text; nothing here checks them, so either stays null until a
     * screen sets it.
     */
    private String title;
    private String reason;
    /**
     * yyyy-MM-dd, as the date picker returns it.
     */
    private String startDate;
    /**
     * yyyy-MM-dd, the closing (截止) date picked on the create screen.
     */
    private String stopDate;
    private String endDate;
    /**
     * Kept as the text the caller stores; nothing here checks that it is a usable address.
     */
    private String coverImgUrl;
    /**
     * Null until setPriceList is called, because no field starts with a value, so a reader checks
     * it before iterating.
     */
    private List<Price> priceList;
    /**
     * Like priceList, null until set, unlike Play's travelInfoList, which starts as an empty list.
     */
    private List<TravelInfo> travelInfos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public List<Price> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<Price> priceList) {
        this.priceList = priceList;
    }

    public List<TravelInfo> getTravelInfos() {
        return travelInfos;
    }

    public void setTravelInfos(List<TravelInfo> travelInfos) {
        this.travelInfos = travelInfos;
    }
}
