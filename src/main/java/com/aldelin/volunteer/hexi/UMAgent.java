/*
 * Static wrappers around the Umeng MobclickAgent: session and page tracking calls are forwarded
 * only when Constants.UMEVENT is true.
 */
package com.aldelin.volunteer.hexi;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMAgent {

    public static void onResume(Context ctx) {
        if (Constants.UMEVENT)
            MobclickAgent.onResume(ctx);
    }

    public static void onPause(Context ctx) {
        if (Constants.UMEVENT) {
            MobclickAgent.onPause(ctx);
        }
    }

    public static void onPageStart(String title) {
        if (Constants.UMEVENT) {
            MobclickAgent.onPageStart(title);
        }
    }

    public static void onPageEnd(String title) {
        if (Constants.UMEVENT) {
            MobclickAgent.onPageEnd(title);
        }
    }

    /**
     * Custom events are forwarded every time, whatever the value of Constants.UMEVENT.
     */
    public static void onEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
    }
}
