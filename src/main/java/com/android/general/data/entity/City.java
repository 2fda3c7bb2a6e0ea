package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * A city of the city picker: its name, picture and pinyin, and whether it is the one chosen.
 */
public class City extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String name;
    private String img_url;
    private String pinyin;
    /**
     * The accessors are isIsSelect and setIsSelect, so the bean property is named isSelect. It
     * starts false.
     */
    private boolean isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
