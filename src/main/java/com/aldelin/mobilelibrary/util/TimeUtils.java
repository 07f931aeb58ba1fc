package com.aldelin.mobilelibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    private static final String DISPLAY_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 按pattern格式化时间戳(毫秒)
     */
    public static String parse(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timeMillis));
    }

    /**
     * 显示用的时间文字, 如 2017-05-03 14:20
     */
    public static String format(Date date) {
        return new SimpleDateFormat(DISPLAY_PATTERN).format(date);
    }
}
