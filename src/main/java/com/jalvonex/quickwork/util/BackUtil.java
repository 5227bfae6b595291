/*
 * Compares the top activity of each running task with a full class name.
 */
package com.jalvonex.quickwork.util;

import android.app.ActivityManager;
import android.content.Context;

public class BackUtil {

	/** Whether an activity of className is on top of one of the running tasks. */
	public static boolean isActivityRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 tasks; on newer platform releases getRunningTasks returns only the
		// caller's own tasks.
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (task.topActivity != null && className.equals(task.topActivity.getClassName()))
				return true;
		}
		return false;
	}
}
