package com.zaldavex.library.util;

/**
 * Checks of what users type in.
 */
public class Verification {

	/** True for a mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String s) {
		// matches needs the whole string, so "+86" prefixes or spaces fail.
		return s != null && s.matches("1\\d{10}");
	}
}
