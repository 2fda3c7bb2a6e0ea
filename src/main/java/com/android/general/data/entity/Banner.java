/*
 * Pairs a banner title with the page it opens; page_url keeps the server's underscore name, and
 * the getters return whatever was stored, null included.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * A banner: its title and the web page it opens.
 */
public class Banner extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String title;
    private String page_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }
}
