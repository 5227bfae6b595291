/*
 * Stand-in for xUtils' HttpUtils, which no registry serves: send makes a real request through
 * HttpURLConnection off the main thread and calls back on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private static final HttpUtils instance = new HttpUtils();

	public static HttpUtils getInstance() {
		return instance;
	}

	public HttpHandler send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		HttpHandler handler = new HttpHandler(method, url, callBack);
		handler.execute();
		return handler;
	}
}
