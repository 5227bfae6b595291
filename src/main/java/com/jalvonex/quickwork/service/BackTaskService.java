/*
 * Holds one static map shared across threads; ConcurrentHashMap rejects null keys and values.
 */
package com.jalvonex.quickwork.service;

import com.jalvonex.quickwork.bean.im.SendHelp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackTaskService {
	/** Each help request sent, under its question id. */
	public static Map<String, SendHelp> questionMap = new ConcurrentHashMap<String, SendHelp>();
}
