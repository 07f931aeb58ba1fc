/*
 * Shows toasts in two ways. toast reuses one static Toast and replaces its text, so rapid calls
 * update the visible message instead of queueing new ones. newToast builds a fresh Toast on each
 * call. A null context, null text, or a resource id of zero or below is ignored.
 */
package com.aldelin.volunteer.hexi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Built from the application context, so holding it in a static field does not keep an
     * activity alive.
     */
    private static Toast mToast;

    public static void toast(Context context, String text, boolean isLong) {
        if (context == null || text == null) {
            return;
        }
        if (mToast == null) {

            mToast = Toast.makeText(context.getApplicationContext(), text, isLong ?
                    Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            // Only the text changes here; the duration chosen on the first call is kept, and the
            // isLong argument of later calls has no effect.
            mToast.setText(text);
        }
        mToast.show();
    }

    public static void toast(Context context, int resId, boolean isLong) {
        if (context == null || resId <= 0) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), resId, isLong ?
                    Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    public static void toast(Context context, String text) {
        toast(context, text, false);
    }

    public static void toast(Context context, int resId) {
        toast(context, resId, false);
    }

    public static void newToast(Context context, String text, boolean isLong) {
        if (context == null || text == null) {
            return;
        }
        // Uses the given context directly rather than the application context.
        Toast.makeText(context, text, isLong ?
                Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void newToast(Context context, int resId, boolean isLong) {
        if (context == null || resId <= 0) {
            return;
        }
        Toast.makeText(context, resId, isLong ?
                Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void newToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void newToast(Context context, int resId) {
        if (context == null || resId <= 0) {
            return;
        }
        Toast.makeText(context, resId ,Toast.LENGTH_SHORT).show();
    }
}
