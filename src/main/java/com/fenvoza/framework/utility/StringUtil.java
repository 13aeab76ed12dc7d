/*
 * Null and empty checks for text.
 */
package com.fenvoza.framework.utility;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * True for null, an empty text and the text "null" that JSON gives for a missing value.
	 */
	public static boolean isNull(String s) {
		// Only the word counts: "  " is not null here, but " NULL " is.
		return isEmpty(s) || "null".equalsIgnoreCase(s.trim());
	}
}
