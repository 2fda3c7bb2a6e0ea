package com.zaldavex.library.entity;

import java.io.Serializable;

/**
 * Parent of the app's entities, so they can travel in an Intent.
 */
public class BaseEntity implements Serializable {
	/**
	 * Each serializable subclass needs its own id; this one covers only this class.
	 */
	private static final long serialVersionUID = 1L;
}
