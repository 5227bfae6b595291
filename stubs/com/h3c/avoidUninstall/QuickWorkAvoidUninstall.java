/*
 * Stand-in for the uninstall-feedback library, which no registry serves: it only logs the user
 * serial and the feedback URL it is given.
 */
package com.h3c.avoidUninstall;

import android.util.Log;

public class QuickWorkAvoidUninstall {
	private static final QuickWorkAvoidUninstall instance = new QuickWorkAvoidUninstall();

	public static QuickWorkAvoidUninstall getInstance() {
		return instance;
	}

	public void init(String userSerial, String url) {
		Log.i("AvoidUninstall", "init " + userSerial + " " + url);
	}
}
