/*
 * Holds app-wide static settings that other code reads: the service endpoint, which a
 * bacteria.endPoint system property overrides when the class loads, plus the namespace, push key,
 * area code and broadcast permission.
 */
package com.garlator.bacteria;

/**
 * 常量：web service 地址（设置项，可由系统属性 bacteria.endPoint 指定）、命名空间、推送 apiKey、所在地区编码
 */
public class Constants {
	public static String endPoint = System.getProperty("bacteria.endPoint", "http://127.0.0.1:8080/");
	public static String nameSpace = "http://tempuri.org";
	public static String apiKey = "garlator-bacteria";
	public static String area_code = "320100";
	/** 应用内广播的权限（manifest 中声明为 signature 级）：动态注册的接收器只收持有它的发送者的广播 */
	public static final String broadcastPermission = "com.garlator.bacteria.permission.APP_BROADCAST";
}
