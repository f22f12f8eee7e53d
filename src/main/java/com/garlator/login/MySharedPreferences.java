package com.garlator.login;

import android.content.Context;
import android.content.SharedPreferences;

//此类用于存储SharedPreferences

public class MySharedPreferences {
	private static final String SHAREDPREFERENCES_NAME = "loginInfo";

	/**
	 * 用于保存登录时的用户信息
	 */
	public static void saveLoginInfo(String username, String password,
			Context context) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(SHAREDPREFERENCES_NAME,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("username", username);
			editor.putString("password", password);
			editor.commit();

	}

	/**
	 * 
	 * 得到保存的登录时的用户信息
	 * 
	 * 
	 */
	public static String getUserName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString("username", "");
	}

	public static String getPassword(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString("password", "");
	}
}
