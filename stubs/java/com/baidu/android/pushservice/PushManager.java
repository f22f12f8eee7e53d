/*
 * Stand-in for the Baidu push SDK's PushManager (a push service that can't run here).
 * startWork answers as the service does after binding: the broadcast
 * com.baidu.android.pushservice.action.RECEIVE (method "method_bind", error_msg 0, content the
 * bind reply with user_id and channel_id) sent to the app's own package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static String userId;
	private static String channelId;

	public static void startWork(Context context, int loginType, String apiKey) {
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			channelId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 10000000000L);
		}
		String content = "{\"response_params\":{\"appid\":\"" + apiKey + "\",\"user_id\":\"" + userId
				+ "\",\"channel_id\":\"" + channelId + "\"}}";
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
