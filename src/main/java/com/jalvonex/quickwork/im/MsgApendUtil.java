/*
 * Static helpers with no state; fields and join undo each other for the same field count.
 */
package com.jalvonex.quickwork.im;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Splits and joins protocol messages: a 6-character command, then content fields joined by the
 * literal text [\f].
 */
public class MsgApendUtil {
	/**
	 * Four literal characters (bracket, backslash, f, bracket), not a form feed.
	 */
	private static final String SEP = "[\\f]";

	public static String baseSubCommand(String msg) {
		// Throws StringIndexOutOfBoundsException when msg is shorter than six characters.
		return msg.substring(0, 6);
	}

	public static String baseSubContent(String msg) {
		return msg.substring(6);
	}

	/** The dispatch answer 000001 + ip + [\f] + port, as "ip" (String) and "port" (Integer). */
	public static Map<String, Object> getIpAndSocket(String msg) {
		String[] f = fields(baseSubContent(msg), 2);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ip", f[0]);
		map.put("port", Integer.valueOf(f[1].trim()));
		return map;
	}

	/** The first count fields of content; the last keeps the rest, missing ones are null. */
	public static String[] fields(String content, int count) {
		// Pattern.quote stops the brackets from forming a regex class. The split limit keeps later
		// separators in the last field, and copyOf pads with nulls, so "a[\f]b[\f]c" with count 2
		// gives a and b[\f]c.
		return Arrays.copyOf(content.split(Pattern.quote(SEP), count), count);
	}

	public static String join(String command, Object... fields) {
		StringBuilder sb = new StringBuilder(command);
		for (int i = 0; i < fields.length; i++) {
			sb.append(i == 0 ? "" : SEP).append(fields[i]);
		}
		return sb.toString();
	}
}
