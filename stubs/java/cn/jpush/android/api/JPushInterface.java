/*
 * Stand-in for the JPush SDK (a push service that can't run here): it keeps the state the app
 * reads back (stopped or not, the alias, a registration id made once).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
	private static boolean stopped = false;
	private static String alias = "";
	private static String registrationId;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized String getRegistrationID(Context context) {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		return registrationId;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, newAlias, null);
		}
	}
}
