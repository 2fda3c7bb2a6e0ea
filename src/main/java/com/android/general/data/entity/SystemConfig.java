/*
 * Holds one config value, a mobile-number pattern as raw text; nothing here compiles it or tests
 * numbers against it.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

public class SystemConfig extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String MOBILE_REGEX;

    public String getMOBILE_REGEX() {
        return MOBILE_REGEX;
    }

    public void setMOBILE_REGEX(String MOBILE_REGEX) {
        this.MOBILE_REGEX = MOBILE_REGEX;
    }
}
