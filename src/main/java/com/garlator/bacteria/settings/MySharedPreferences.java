/*
 * Persists four boolean settings in one private preferences file: message push, shake, ring, and
 * whether the device's push info has been saved. Each setting has a static setter and getter keyed
 * by a fixed string. Getters return a default when the key is absent: false for push and
 * saved-device-info, true for shake and ring. No state is kept between calls; each call reopens
 * the preferences from the Context it is given.
 */
package com.garlator.bacteria.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings live in the "settingsinfo" file opened with MODE_PRIVATE. Each setter commits
 * synchronously on the calling thread and ignores the returned result. Each setter's key string
 * must match the one its getter reads.
 */
public class MySharedPreferences {
	/**
	 * Separate from the "ring" preferences file that RingSettingActivity uses for the chosen tone
	 * index, so values written there never show up here.
	 */
	private static final String SHAREDPREFERENCES_NAME = "settingsinfo";

	public static void setMessageSend(Context context, boolean ifSend) {
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("messageSend", ifSend);
		editor.commit();
	}

	/**
	 * 获取消息推送开关，默认为关
	 * 
	 * @param context
	 * @return 是否推送消息
	 */
	public static boolean getMessageSend(Context context) {
		boolean ifSend;
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// An absent key reads as false, so push counts as off until setMessageSend has run at
		// least once.
		ifSend = settings.getBoolean("messageSend", false);
		return ifSend;
	}

	
	public static void setShake(Context context, boolean b) {
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("shake", b);
		editor.commit();
	}

	public static boolean getShake(Context context) {
		boolean b;
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// An absent key reads as true, so shake counts as on before the user ever touches the
		// toggle.
		b = settings.getBoolean("shake", true);
		return b;
	}

	/**
	 * 设置铃声开关，读取时默认为开
	 * @param context
	 * @param b
	 */
	public static void setRing(Context context, boolean b) {
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ring", b);
		editor.commit();
	}

	public static boolean getRing(Context context) {
		boolean b;
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		b = settings.getBoolean("ring", true);
		return b;
	}
	
	public static void setIsSaveDevicePushInfo(Context context, boolean bIsSave) {
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SaveDevicePushInfo", bIsSave);
		editor.commit();
	}

	public static boolean getIsSaveDevicePushInfo(Context context) {
		boolean b;
		SharedPreferences settings = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Stays false until SettingsActivity records a successful SaveDevice reply through the
		// setter above.
		b = settings.getBoolean("SaveDevicePushInfo", false);
		return b;
	}	
}
