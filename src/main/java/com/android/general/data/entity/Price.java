package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One price package of a play: name, description and price. The fields stay null until
 * filled, which is how the price screen tells an unfinished row.
 */
public class Price extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * The id may be null for a row that was added but not yet saved.
     */
    private String id;
    private String name;
    private String description;
    /**
     * Whole yuan as text; callers parse it with Integer.valueOf.
     */
    private String price;
    /**
     * Starts false. This is list state, not part of the package data.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
