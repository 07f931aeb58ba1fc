// Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent): records the calls, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> calls = new ArrayList<String>();

    public static void onResume(Context context) {
        record("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause:" + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        record("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd:" + page);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent:" + eventId);
    }

    /**
     * The calls recorded so far, oldest first, as "method:argument"
     * (e.g. "onEvent:login", "onPageStart:首页", "onResume:com.example.MainActivity").
     */
    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
