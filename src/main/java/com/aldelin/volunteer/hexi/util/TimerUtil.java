/*
 * Reports whether data stamped at timeStamp is due for refresh. That is the case when the stamp is
 * 0 or below, or more than 30 seconds from the current time in either direction.
 */
package com.aldelin.volunteer.hexi.util;

public class TimerUtil {
	private static final long REFRESH_INTERVAL = 30 * 1000;
	public static boolean overRefreshTime(long timeStamp) {
		return timeStamp <= 0 || Math.abs(System.currentTimeMillis() - timeStamp) > REFRESH_INTERVAL;
	}
}
