/*
 * Turns timestamps given in seconds since the epoch into display strings, using the default time
 * zone. Each method multiplies by 1000 to get the milliseconds that Date expects, then applies one
 * of the shared static SimpleDateFormat patterns. SimpleDateFormat is not thread-safe, so these
 * shared formatters must be used from one thread at a time.
 */
package com.belvarel.NanshaYinXiang.provider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatProvider {

	private static SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat ymFormatter = new SimpleDateFormat("yyyy-MM");
	private static SimpleDateFormat dhFormatter = new SimpleDateFormat("dd HH:mm");
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yy/MM/dd");
	
	/**
	 * 返回指定时间格式："2014-09”.
	 * @param time 秒
	 */
	public static String getMonthInfo(long time) {
		// Example: 1,400,000,000 seconds becomes a Date of 1,400,000,000,000 ms; passing
		// milliseconds by mistake would land far in the future.
		Date dateTime = new Date(time * 1000);
		return ymFormatter.format(dateTime);
	}
	
	/**
	 * 返回指定时间格式："25 22:22”.
	 * @param time 秒
	 */
	public static String getTimeInfo(long time) {
		Date dateTime = new Date(time * 1000);
		return dhFormatter.format(dateTime);
	}
	
	/**
	 * 返回指定时间格式："18/04/12“.
	 * @param time 秒
	 */
	public static String getDayInfo(long time) {
		Date dateTime = new Date(time * 1000);
		return dayFormat.format(dateTime);
	}
	
	/**
	 * 返回时间的日期-时间：2014-03-25 22:22.
	 * @param time 秒
	 */
	public static String getFullTime(long time) {
		Date dateTime = new Date(time * 1000);
		return fullFormatter.format(dateTime);
	}
	
	/**
	 * 按指定格式返回时间.
	 * @param time 秒
	 * @param formatStr 时间格式
	 */
	public static String getFullTime(long time, String formatStr) {
    	// Built fresh per call, so any pattern works; an invalid pattern throws
    	// IllegalArgumentException.
    	SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date dateTime = new Date(time * 1000);
		return format.format(dateTime);
	}
	
	/**
	 * 返回日期：2014-03-25.
	 * @param time 秒
	 */
	public static String getDate(long time) {
	    Date date = new Date(time * 1000);
		return dateFormat.format(date);
	}
	
	/**
	 * 返回时间：22:22.
	 * @param time 秒
	 */
	public static String getTime(long time) {
		Date dateTime = new Date(time * 1000);
		return timeFormat.format(dateTime);
	}
	
}
