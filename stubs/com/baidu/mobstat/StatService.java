/*
 * Stand-in for the statistics service's client library, which no registry serves: it only logs
 * each event.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onEvent(Context context, String eventId, String label) {
		Log.i("StatService", "event " + eventId + " " + label);
	}
}
