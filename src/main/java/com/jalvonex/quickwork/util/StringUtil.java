/*
 * Treats null and zero-length strings alike as empty; only those, not blank strings, become the
 * grade "0".
 */
package com.jalvonex.quickwork.util;

public class StringUtil {

	public static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean empty(String s) {
		return !notEmpty(s);
	}

	/** "0" for an empty grade, else the grade. */
	public static String str2ZeroGrade(String grade) {
		return empty(grade) ? "0" : grade;
	}
}
