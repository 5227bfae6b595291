/*
 * Static lookups in the manifest and in the default preferences.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Utils {

	/** A meta-data value of the manifest's application, as text, or null. */
	public static String getMetaValue(Context context, String name) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(name);
			// toString is used because a numeric manifest value, such as a port, is stored as an
			// Integer rather than a String. A missing meta-data block or name gives null.
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether push work is already bound, as the stored flag says. */
	public static boolean hasBind(Context context) {
		// False when the flag was never stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}
}
