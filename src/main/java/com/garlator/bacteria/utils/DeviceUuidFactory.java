/*
 * Lazily creates one process-wide instance that reads a UUID string from private preferences,
 * generating and storing a random one on first use, and then parses it.
 */
package com.garlator.bacteria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：每次安装生成一个，保存在 device_id 设置中
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static DeviceUuidFactory instance;
	private final UUID uuid;

	private DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before the instance is used.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public static synchronized DeviceUuidFactory getInstance(Context context) {
		// Only the first caller's context is used; the contexts of later callers are ignored.
		if (instance == null) {
			instance = new DeviceUuidFactory(context);
		}
		return instance;
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
