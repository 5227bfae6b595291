/*
 * Stand-in for xUtils' HttpHandler: one request as an AsyncTask, so it can be cancelled.
 */
package com.lidroid.xutils.http;

import android.os.AsyncTask;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler extends AsyncTask<Void, Void, Object> {
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestCallBack<String> callBack;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		this.method = method;
		this.url = url;
		this.callBack = callBack;
	}

	/** The answer's text, or an HttpException. */
	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() >= 300)
				return new HttpException(connection.getResponseCode() + " " + connection.getResponseMessage());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return new HttpException(e.toString());
		}
	}

	/**
	 * A cancelled task never reaches onPostExecute, so the callback hears nothing, whereas xUtils
	 * calls onCancelled.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof HttpException) {
			callBack.onFailure((HttpException) result, ((HttpException) result).getMessage());
		} else {
			callBack.onSuccess(new ResponseInfo<String>((String) result));
		}
	}
}
