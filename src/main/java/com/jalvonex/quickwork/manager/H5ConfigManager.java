/*
 * Sends one GET through the xUtils HttpUtils client. On success it stores the raw response body,
 * together with today's date as yyyy-MM-dd, in MsgSharePrerence, where getH5Date later reads it.
 */
package com.jalvonex.quickwork.manager;

import android.content.Context;

import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

/**
 * The H5 pages' config, fetched once a day.
 */
public class H5ConfigManager {
	private static final String TAG = "H5ConfigManager";
	private static H5ConfigManager instance;
	private final Context context;

	private H5ConfigManager(Context context) {
		// Holds the application context only, so the singleton keeps no activity alive.
		this.context = context;
	}

	public static synchronized H5ConfigManager getInstance(Context context) {
		if (instance == null)
			instance = new H5ConfigManager(context.getApplicationContext());
		return instance;
	}

	/** Fetches the config and stores it with today's date. */
	public void getH5ConfigFromWeb() {
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"http://homework.example/Iteration/Comm/GetH5Config", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The date comes from the device clock at the time the answer arrives.
						MsgSharePrerence.getInstance(context).setH5Config(responseInfo.result,
								DateUtil.date2Str(new Date(), "yyyy-MM-dd"));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure only logs; the stored config and date stay as they were.
						LogUtil.d(TAG, "H5 config not fetched: " + msg);
					}
				});
	}
}
