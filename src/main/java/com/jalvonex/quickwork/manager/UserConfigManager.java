/*
 * A SQLiteOpenHelper singleton over quickwork.db at version 1. onCreate makes the user and
 * msg_status tables, and the user methods read or replace the one row marked current.
 * getUserInfoInQuiz refreshes that row from the server through saveCurrentUser, and MsgSetManager
 * shares the same database.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's database: the stored users, one of them current, and the message status table.
 */
public class UserConfigManager extends SQLiteOpenHelper {
	private static final String TAG = "UserConfigManager";
	private static UserConfigManager instance;

	private UserConfigManager(Context context) {
		super(context, "quickwork.db", null, 1);
	}

	public static synchronized UserConfigManager getInstance(Context context) {
		if (instance == null)
			instance = new UserConfigManager(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// userId is the primary key, so there is one row per user; isCurrent is 1 for the current
		// user and 0 otherwise.
		db.execSQL("CREATE TABLE user (userId TEXT PRIMARY KEY, inclass TEXT, goodat TEXT, isCurrent INTEGER)");
		db.execSQL("CREATE TABLE msg_status (msgId TEXT PRIMARY KEY, type TEXT, state TEXT, whereFrom TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The user stored with isCurrent = 1, or null. */
	public User queryByisCurrent() {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT userId, inclass, goodat FROM user WHERE isCurrent = ?", new String[] { "1" });
		try {
			// Only the first matching row is used, and finally closes the cursor even when
			// building the User throws.
			return c.moveToFirst() ? new User(c.getString(0), c.getString(1), c.getString(2)) : null;
		} finally {
			c.close();
		}
	}

	/** Stores user as the current user. */
	public void saveCurrentUser(User user) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Clearing every row's flag first leaves at most one current row; done after the insert,
		// it would clear the new user too.
		values.put("isCurrent", 0);
		db.update("user", values, null, null);
		values.put("userId", user.getUserId());
		values.put("inclass", user.getInclass());
		values.put("goodat", user.getGoodat());
		// put replaces the 0 set above, so the same ContentValues carries isCurrent 1 into the
		// insert. CONFLICT_REPLACE overwrites an existing row with the same userId.
		values.put("isCurrent", 1);
		db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Fetches the current user's grade and good-at from the server and stores them. */
	public void getUserInfoInQuiz() {
		// Throws NullPointerException below when no user is current, so call it only after a user
		// is stored.
		final User user = queryByisCurrent();
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"http://homework.example/Iteration/User/GetUserInfo?userId=" + user.getUserId(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The answer must hold a result object with inclass and goodat
							// strings. A missing key throws JSONException, which is logged, and
							// nothing is stored; userId is kept from the local row.
							JSONObject info = new JSONObject(responseInfo.result).getJSONObject("result");
							saveCurrentUser(new User(user.getUserId(), info.getString("inclass"),
									info.getString("goodat")));
						} catch (JSONException e) {
							LogUtil.d(TAG, "user info not read: " + e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d(TAG, "user info not fetched: " + msg);
					}
				});
	}
}
