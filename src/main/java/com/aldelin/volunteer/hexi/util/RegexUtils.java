/*
 * Normalises line breaks in text. Spaces, tabs, form feeds, vertical tabs and carriage returns
 * directly before a newline are removed. Runs of three or more newlines then collapse to two,
 * leaving at most one blank line.
 */
package com.aldelin.volunteer.hexi.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

	/**
	 * 去掉换行符前的空白字符，三个及以上连续换行符替换为两个
	 */
	public static String removeBlankBeforeEnter(String str) {
		String temp = null;
		if (!TextUtils.isEmpty(str)) {
			Pattern p = Pattern.compile("[ \r\t\f\\x0B]+\n");
			Matcher m = p.matcher(str);
			temp = m.replaceAll("\n");

			p = Pattern.compile("\n\n\n+");
			m = p.matcher(temp);
			temp = m.replaceAll("\n\n");
		}
		// Null or empty input is returned unchanged.
		return temp == null ? str : temp;
	}
}
