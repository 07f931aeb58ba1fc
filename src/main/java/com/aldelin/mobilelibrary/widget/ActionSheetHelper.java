/*
 * Builds an ActionSheetDialog around a caller-supplied view: it sets the window animation, makes
 * the view fill the sheet's content area and lets an outside touch cancel it, then returns the
 * dialog without showing it.
 */
package com.aldelin.mobilelibrary.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.aldelin.mobilelibrary.R;

public class ActionSheetHelper {

    public static ActionSheetDialog createActionDialog(Context context, View actionView) {
        final ActionSheetDialog dialog = new ActionSheetDialog(context);
        dialog.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);
        dialog.setActionContentView(actionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        //点击外部取消dialog
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
