package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One movement of the account balance ("流水"): what it was, when, and the signed amount as text.
 */
public class AccountBalanceWater extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * The id has a setter only, so nothing here reads it back.
     */
    private String id;
    private String description;
    private String time;
    /**
     * Kept as text, so the sign and digits show as sent; nothing in this class parses it.
     */
    private String value;

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
