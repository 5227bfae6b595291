/*
 * Runs on the AsyncTask worker thread: each string given to execute is sent as both the event id
 * and the label, with the application as context.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.MainApplication;

/**
 * Counts each named event through the statistics service, off the main thread.
 */
public class BaiduCountTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... events) {
		for (String event : events) {
			StatService.onEvent(MainApplication.getInstance(), event, event);
		}
		return null;
	}
}
