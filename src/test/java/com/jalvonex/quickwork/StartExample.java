/*
 * Drives the app in one JUnit run, with the test thread acting as Android: every 100 ms it starts
 * any requested FzClientService, idles the main looper, then compares notifications and the badge
 * with the previous pass, until the deadline. Nothing is asserted and all output goes to standard
 * out, so the run passes unless something throws.
 */
package com.jalvonex.quickwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start example, with Robolectric as the app's host: stores the current user given
 * as -DuserId, starts MainActivity as the launcher does with login=true, creates the
 * FzClientService that MainActivity asks Android to start, runs the main looper for -Dseconds
 * and prints each notification posted and each change of the badge.
 */
public class StartExample extends TestSupport {

	@Test
	public void run() throws Exception {
		// User 1001 when -DuserId is absent; inclass and goodat are left null.
		storeUser(System.getProperty("userId", "1001"), null, null);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class).putExtra("login", true);
		// Only the badge view is kept from the activity; it is read on every pass to detect
		// changes.
		TextView badge = (TextView) Robolectric.buildActivity(MainActivity.class, launch).setup().get()
				.findViewById(R.id.paopao);
		List<Notification> seen = new ArrayList<Notification>();
		String shown = "hidden";
		// Deadline in milliseconds: -Dseconds=30 gives now + 30000; without the property it is 60
		// s.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60);
		while (System.currentTimeMillis() < end) {
			// Robolectric only records startService calls, so a service runs only if this loop
			// builds it; each pass takes at most one started intent, and intents for other
			// services are consumed and ignored.
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null && service.getComponent().getClassName().equals(FzClientService.class.getName())) {
				System.out.println("starting FzClientService");
				// startCommand(0, 1) passes flags 0 and start id 1.
				Robolectric.buildService(FzClientService.class, service).create().startCommand(0, 1);
			}
			// Runs whatever has been posted to the main looper, so handler work that posts
			// notifications or changes the badge happens before the checks below.
			shadowOf(Looper.getMainLooper()).idle();
			NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				// getAllNotifications returns every active notification each pass; seen keeps
				// those already printed so each prints once.
				if (!seen.contains(n)) {
					seen.add(n);
					System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " | "
							+ n.extras.getString(Notification.EXTRA_TEXT));
				}
			}
			// A badge that is not VISIBLE maps to "hidden", so only a change of visibility or text
			// prints a line.
			String now = badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
			if (!now.equals(shown))
				System.out.println("badge: " + (shown = now));
			// Paces the loop at about ten passes a second.
			Thread.sleep(100);
		}
	}
}
