/*
 * Returns an access token read from a system property when the class loads, with a built-in
 * default.
 */
package com.garlator.bacteria.utils.webservice;

/**
 * 访问令牌：保存为普通设置项（系统属性 bacteria.accessToken）
 */
public class GarlaTorCipher {
	public static String accessToken = System.getProperty("bacteria.accessToken", "garlator");

	public static String getAccessToken() {
		return accessToken;
	}
}
