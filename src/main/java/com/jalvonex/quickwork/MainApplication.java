/*
 * Publishes the running Application through a static field for code that has no Context, and keeps
 * a lock-guarded map from question id to notification id. The field is set in onCreate, so
 * getInstance returns null until the platform has created the application.
 */
package com.jalvonex.quickwork;

import android.app.Application;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends Application {
	private static MainApplication instance;
	/** Notification id of each question id with a notification shown. */
	private final Map<String, String> questionNotifyIds = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	/** The current user, or null when nobody is logged in. */
	public User getCurrentUser() {
		// Reads the database on every call; nothing is cached here.
		return UserConfigManager.getInstance(this).queryByisCurrent();
	}

	/** 1 keeps notifyId under qid; any other type removes it. */
	public synchronized void addOrDel(int type, String qid, String notifyId) {
		if (type == 1) {
			questionNotifyIds.put(qid, notifyId);
		} else {
			questionNotifyIds.remove(qid);
		}
	}
}
