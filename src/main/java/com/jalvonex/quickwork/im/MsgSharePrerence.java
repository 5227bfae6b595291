/*
 * A process-wide singleton over one preference file, built from the application context so that no
 * activity is held.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The message settings and the H5 config's date, kept in shared preferences.
 */
public class MsgSharePrerence {
	private static MsgSharePrerence instance;
	private final SharedPreferences sp;

	private MsgSharePrerence(Context context) {
		sp = context.getSharedPreferences("msg_setting", Context.MODE_PRIVATE);
	}

	public static synchronized MsgSharePrerence getInstance(Context context) {
		if (instance == null)
			instance = new MsgSharePrerence(context.getApplicationContext());
		return instance;
	}

	public boolean getAcceptSysMsgStatus() {
		// Each accept flag reads true until something stores false.
		return sp.getBoolean("accept_sys_msg", true);
	}

	public boolean getAcceptAdoptStatus() {
		return sp.getBoolean("accept_adopt", true);
	}

	public boolean getAcceptAnswerStatus() {
		return sp.getBoolean("accept_answer", true);
	}

	public String getH5Date() {
		// Null until setH5Config has run once.
		return sp.getString("h5_date", null);
	}

	public void setH5Config(String config, String date) {
		// One editor writes both keys, and commit applies them together before returning, so the
		// date always belongs to the stored config.
		sp.edit().putString("h5_config", config).putString("h5_date", date).commit();
	}
}
