/*
 * Checks whether the current time lies within a range that includes both of its ends.
 */
package com.garlator.bacteria.utils;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/** 签到时间判断：当前时间在预约的开始和结束时间之间时可以签到 */
	public static boolean checkCheckInTime(Date start, Date end) {
		Date now = new Date();
		return !now.before(start) && !now.after(end);
	}
}
