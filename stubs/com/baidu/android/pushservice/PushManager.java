/*
 * Stand-in for the push service's client library, which no registry serves: it only logs what it is
 * given.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void stopWork(Context context) {
		Log.i("PushManager", "stopWork");
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork " + loginType + " " + apiKey);
	}
}
