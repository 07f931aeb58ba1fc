/*
 * Converts between millisecond timestamps and the date strings used by the server and the UI.
 * Server strings use the seconds-precision pattern, and the display helpers use the other
 * patterns. Each formatter returns an empty string for timestamps of zero or below, and parsing
 * returns 0 on a malformed string, so 0 stands for "no time" in both directions.
 */
package com.aldelin.volunteer.hexi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTimeUtils {
	/**
	 * These shared SimpleDateFormat instances use the device's default time zone and locale.
	 * SimpleDateFormat is not thread-safe, so calls from several threads need outside
	 * synchronisation.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat TIME_FORMAT_SECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy.MM.dd");
	public static final SimpleDateFormat TIME_FORMAT_SHORT = new SimpleDateFormat("HH:mm");

	/**
	 * This is an alias: changing this one line changes both parsing and formatting of server
	 * strings.
	 */
	public static final SimpleDateFormat SERVER_FORMAT = TIME_FORMAT_SECOND;

	public static long StringToTime(String str) { // 服务器返回字符转换时间戳
		long time = 0;
		try {
			// A parse failure is only printed, and the method then returns 0.
			time = SERVER_FORMAT.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String TimeToString(long time) { // 时间戳转换为服务器接收字符串
		return time > 0 ? SERVER_FORMAT.format(new Date(time)) : "";
	}
	public static String TimeToDisplay(long time) { // 时间戳转换为显示日期字符串
		return time > 0 ? TIME_FORMAT.format(new Date(time)) : "";
	}
	public static String TimeToDisplayShort(long time) { // 时间戳转换为显示短时间字符串
		return time > 0 ? TIME_FORMAT_SHORT.format(new Date(time)) : "";
	}
	public static String TimeToDisplaySecond(long time) { // 时间戳转换为显示日期字符串，精确到秒
		return time > 0 ? TIME_FORMAT_SECOND.format(new Date(time)) : "";
	}
	public static String DateToDisplay(long time) { // 时间戳转换为显示日期字符串，精确到天
		return time > 0 ? DATE_FORMAT.format(new Date(time)) : "";
	}
	public static String DateToDisplay2(long time) { // 时间戳转换为显示日期字符串，精确到天，以 . 分隔
		return time > 0 ? DATE_FORMAT2.format(new Date(time)) : "";
	}
}
