/*
 * Stores and reads a user name and a password hash in the private "loginInfo" SharedPreferences
 * file, using static helpers that each take a Context. The getters return an empty string when
 * their key was never written.
 */
package com.garlator.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlator.bacteria.utils.webservice.MD5Util;

//此类用于存储SharedPreferences

public class MySharedPreferences {
	private static final String SHAREDPREFERENCES_NAME = "loginInfo";

	/**
	 * 用于保存登录时的用户信息（密码只存其MD5，即登录时发送的形式）
	 */
	public static void saveLoginInfo(String username, String password,
			Context context) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(SHAREDPREFERENCES_NAME,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("username", username);
			// If hashing throws, no password key is written in this edit, so any earlier stored
			// value remains while the user name is still committed.
			try {
				editor.putString("password", MD5Util.MD5Encode(password));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// commit writes to storage synchronously before returning, unlike apply.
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
