/*
 * Gives every screen the application object and the message preferences once onCreate has run. It
 * also adds a check that turns a timed-out server answer into the session-timeout screen.
 */
package com.jalvonex.quickwork.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.util.NetworkUtil;
import com.jalvonex.quickwork.view.SessionTimeOutActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens.
 */
public class ActivitySupport extends FragmentActivity {
	/** The status of a server answer whose session has timed out. */
	public static final String SESSION_TIMEOUT = "1-009";
	protected MainApplication mainApplication;
	protected MsgSharePrerence spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fields are null until this runs, so subclasses must call super.onCreate before using
		// them.
		super.onCreate(savedInstanceState);
		mainApplication = MainApplication.getInstance();
		spUtil = MsgSharePrerence.getInstance(this);
	}

	/** False, with the session-timeout screen opened, when the answer says the session timed out. */
	public boolean validateSession(String result) {
		try {
			// A missing status never matches, so only a status of 1-009 opens the screen; any
			// other JSON returns true.
			if (SESSION_TIMEOUT.equals(new JSONObject(result).optString("status"))) {
				startActivity(new Intent(this, SessionTimeOutActivity.class));
				return false;
			}
		} catch (JSONException e) {
			// Not JSON: the caller reads it.
		}
		return true;
	}

	public boolean hasInternetConnected() {
		return NetworkUtil.isNetworkAvailable(this);
	}
}
