/*
 * Makes a new Locale.US formatter on each call: digits stay ASCII, and no SimpleDateFormat is
 * shared across threads.
 */
package com.jalvonex.quickwork.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String date2Str(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
