/*
 * Hides or shows the soft keyboard through the InputMethodManager taken from a view's context. The
 * Context overload uses the activity's currently focused view, so it does nothing for non-Activity
 * contexts or when nothing has focus.
 */
package com.aldelin.volunteer.hexi.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMEUtils {
	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftinput(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()){
				// Hiding works through the window token, so any view attached to the window will
				// do.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static void hideSoftinput(Context context) {
		if (context instanceof Activity) {
			hideSoftinput(((Activity) context).getCurrentFocus());
		}
	}

	public static void showSoftinput(EditText view){
		if(view != null){
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (view != null && view.isEnabled()) {
				// The field is made focusable and focused before showSoftInput, which acts on the
				// focused view. Disabled fields are skipped.
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				imm.showSoftInput(view, 0);
			}
		}
	}
}
