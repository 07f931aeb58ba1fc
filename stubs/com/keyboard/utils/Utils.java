// Stand-in for the emoticons keyboard library (com.keyboard.utils.Utils): soft keyboard and root view helpers.
package com.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    /** Hides the soft keyboard of the activity (the context must be an Activity). */
    public static void closeSoftKeyboard(Context context) {
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        IBinder token = focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /** Focuses the field and shows the soft keyboard for it. */
    public static void openSoftKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /** The top view of the activity's window. */
    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
