/*
 * Public, non-final static strings that start empty and any class can reassign.
 */
package com.garlator.login;

//此类用于保存登录注册界面的网络请求地址

public class MyConstant {
	public static String LoginUrl = "";// 登录网络地址
	public static String FindPasswordUrl = "";// 找回密码网络地址
	public static String RegistUrl = "";// 注册网络地址
}
