/*
 * The first getDeviceUuid call makes and commits the id; later calls return the same one until app
 * data is cleared.
 */
package com.jalvonex.quickwork.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id of this installation, made once and kept in preferences.
 */
public class DeviceUuidFactory {
	private final SharedPreferences prefs;

	public DeviceUuidFactory(Context context) {
		prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
	}

	public UUID getDeviceUuid() {
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		// Throws IllegalArgumentException if the stored text is not a UUID.
		return UUID.fromString(id);
	}
}
