/*
 * Holds a process-wide debug flag, on by default, which APIExecutor checks before logging and
 * before passing detailed error messages.
 */
package com.aldelin.mobilelibrary.api;

/**
 * Debug
 */

public class Debugger {
    /**
     * 设置默认debug,否则需要在application中配置
     */
    private static boolean IS_DEBUG = true;

    public static boolean isIsDebug() {
        return IS_DEBUG;
    }

    public static void setDebug(boolean value) {
        IS_DEBUG = value;
    }
}
