/*
 * Builds and posts system notifications with the launcher icon, using the application context.
 */
package com.jalvonex.quickwork.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalvonex.quickwork.R;

public class NoticeManager {
	private static NoticeManager instance;
	private final Context context;

	private NoticeManager(Context context) {
		this.context = context;
	}

	public static synchronized NoticeManager getInstance(Context context) {
		if (instance == null)
			instance = new NoticeManager(context.getApplicationContext());
		return instance;
	}

	/** Posts a notification under id that opens intent when touched. */
	public void showDefaultNotification(String title, String msg, Intent intent, int id) {
		// id serves as both the PendingIntent request code and the notification id. A distinct
		// code stops intents that differ only in extras from sharing one PendingIntent, and
		// posting again under an id replaces that notification. Auto-cancel removes it when
		// touched.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(msg)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
				builder.build());
	}
}
