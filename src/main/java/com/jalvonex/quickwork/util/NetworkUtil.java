/*
 * Answers two connectivity questions from ConnectivityManager's active network: whether one is
 * connected, and which type it is.
 */
package com.jalvonex.quickwork.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** The active network's ConnectivityManager type, or -1 with none. */
	public static int getNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? -1 : info.getType();
	}

	/**
	 * Both public methods read the network through here, so a null result reaches them as no
	 * network.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}
}
