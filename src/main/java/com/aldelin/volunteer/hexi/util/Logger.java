/*
 * Wraps android.util.Log behind the single debug switch that each logging method checks first.
 * Because that switch is false, the calls produce no output. Tag-less overloads use the fixed TAG,
 * and Class overloads use the class's simple name as the tag. The tag-and-message versions of d,
 * i, w and e drop null messages. They also split messages longer than LOG_MAX_SIZE characters via
 * divideMsg, logging each chunk as its own line.
 */
package com.aldelin.volunteer.hexi.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * This is a compile-time constant, and since it is false, every logging method's body is
     * skipped.
     */
    public static final boolean debug = false;
    private static final String TAG = "Linkage";
    /**
     * Maximum number of characters per emitted log line; longer messages are chunked.
     */
    private static final int LOG_MAX_SIZE = 500;

    public static void d(String msg) {
        if (debug) {
            Logger.d(TAG, msg);
        }
    }

    private static String[] divideMsg(String msg){
        if (msg.length() > LOG_MAX_SIZE) {
            // The chunk count is the ceiling of length / LOG_MAX_SIZE. For example, 1234
            // characters give 2 full chunks plus a remainder of 234, so 3 chunks of 500, 500 and
            // 234.
            int size = msg.length() / LOG_MAX_SIZE;
            int remainder = msg.length() % LOG_MAX_SIZE;
            if(remainder > 0){
                size++;
            }
            String[] result = new String[size];
            for (int i = 0; i < size - 1; i++) {
                result[i] = msg.substring(i * LOG_MAX_SIZE, (i + 1) * LOG_MAX_SIZE);
            }
            // The last chunk takes whatever is left, so it holds between 1 and LOG_MAX_SIZE
            // characters.
            result[size - 1] = msg.substring(LOG_MAX_SIZE * (size - 1));
            return result;
        }
        return new String[]{msg};
    }

    public static void d(String tag, String msg) {
        if (debug) {
            if(null == msg){
                return;
            }
            if (msg.length() > LOG_MAX_SIZE) {
                String[] messages = divideMsg(msg);
                for (String tempMsg : messages) {
                    Log.d(tag, tempMsg);
                }
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void i(String msg) {
        if (debug) {
            Logger.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            if(null == msg){
                return;
            }
            if (msg.length() > LOG_MAX_SIZE) {
                String[] messages = divideMsg(msg);
                for (String tempMsg : messages) {
                    Log.i(tag, tempMsg);
                }
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            if(null == msg){
                return;
            }
            if (msg.length() > LOG_MAX_SIZE) {
                String[] messages = divideMsg(msg);
                for (String tempMsg : messages) {
                    Log.w(tag, tempMsg);
                }
            } else {
                Log.w(tag, msg);
            }
        }
    }

    public static void e(String msg) {
        if (debug) {
            Logger.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            // Only e replaces an empty or null tag with TAG; the other levels pass the tag through
            // as given.
            if (TextUtils.isEmpty(tag)) {
                tag = TAG;
            }
            if(null == msg){
                return;
            }
            if (msg.length() > LOG_MAX_SIZE) {
                String[] messages = divideMsg(msg);
                for (String tempMsg : messages) {
                    Log.e(tag, tempMsg);
                }
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static void v(Class<?> clazz, String msg) {
        if (debug) {
            String tag = makeLogTag(clazz);
            // v logs directly, so it neither drops null messages nor splits long ones. The other
            // Class overloads delegate to the tag-and-message methods instead.
            Log.v(tag, msg);
        }
    }

    public static void w(Class<?> clazz, String msg) {
        if (debug) {
            String tag = makeLogTag(clazz);
            Logger.w(tag, msg);
        }
    }

    public static void i(Class<?> clazz, String msg) {
        if (debug) {
            String tag = makeLogTag(clazz);
            Logger.i(tag, msg);
        }
    }

    public static void e(Class<?> clazz, String msg) {
        if (debug) {
            String tag = makeLogTag(clazz);
            Logger.e(tag, msg);
        }
    }

    public static void d(Class<?> clazz, String msg) {
        if (debug) {
            String tag = makeLogTag(clazz);
            Logger.d(tag, msg);
        }
    }

    public static String makeLogTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

}
