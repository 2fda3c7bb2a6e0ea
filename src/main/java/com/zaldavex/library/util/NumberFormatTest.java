package com.zaldavex.library.util;

/**
 * Numbers written in Chinese numerals, e.g. for the weekday in "星期三".
 */
public class NumberFormatTest {
	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	private static final String[] UNITS = {"", "十", "百", "千"};

	/**
	 * 0 to 9999 in Chinese numerals: 3 is 三, 10 is 十, 105 is 一百零五.
	 */
	public static String formatInteger(int number) {
		if (number == 0) {
			return DIGITS[0];
		}
		// number must be from 0 to 9999. A fifth digit runs past UNITS.
		String digits = String.valueOf(number);
		StringBuilder text = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(i) - '0';
			int unit = digits.length() - 1 - i;
			// A run of zeros inside the number gives one 零, and trailing zeros give none: 1005 is
			// 一千零五, 1200 is 一千二百.
			if (digit == 0) {
				zero = text.length() > 0;
				continue;
			}
			if (zero) {
				text.append(DIGITS[0]);
				zero = false;
			}
			// 10 to 19 are read 十, 十一, ... without a leading 一.
			if (digit != 1 || unit != 1 || text.length() > 0) {
				text.append(DIGITS[digit]);
			}
			text.append(UNITS[unit]);
		}
		return text.toString();
	}
}
