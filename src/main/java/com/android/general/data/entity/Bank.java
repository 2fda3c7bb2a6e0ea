package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * A bank a withdrawal can go to; selected marks the one chosen in the list.
 */
public class Bank extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until set.
     */
    private int bankId;
    private String bankName;
    /**
     * Starts false. This is list state rather than bank data.
     */
    private boolean selected;

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
