/*
 * Writes rows of msg_status through UserConfigManager's database, which creates that table.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores the status of each received message.
 */
public class MsgSetManager {
	private static MsgSetManager instance;
	private final Context context;

	private MsgSetManager(Context context) {
		// Application context only, kept for the database lookup.
		this.context = context;
	}

	public static synchronized MsgSetManager getInstance(Context context) {
		if (instance == null)
			instance = new MsgSetManager(context.getApplicationContext());
		return instance;
	}

	public void setMsgStatus(String msgId, String type, String state, String whereFrom) {
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("type", type);
		values.put("state", state);
		values.put("whereFrom", whereFrom);
		// msgId is the primary key, so CONFLICT_REPLACE turns a second call for the same message
		// into an overwrite, and the latest status wins.
		UserConfigManager.getInstance(context).getWritableDatabase()
				.insertWithOnConflict("msg_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
