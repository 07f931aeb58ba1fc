/*
 * Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry). The real SDK loads
 * its native renderer here; this one draws nothing, so it only keeps the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
