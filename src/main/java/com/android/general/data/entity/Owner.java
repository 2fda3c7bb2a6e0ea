/*
 * Is a User with no added fields, so any User data applies.
 */
package com.android.general.data.entity;

public class Owner extends User {
    private static final long serialVersionUID = 1L;
}
