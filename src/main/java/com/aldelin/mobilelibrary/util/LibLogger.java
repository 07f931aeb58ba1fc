package com.aldelin.mobilelibrary.util;

import android.util.Log;

/**
 * 库内日志
 */
public class LibLogger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
