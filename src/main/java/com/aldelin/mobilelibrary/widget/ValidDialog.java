package com.aldelin.mobilelibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * 只在所属Activity没有结束时才显示的对话框, 避免往已结束的窗口上添加对话框
 */
public class ValidDialog extends Dialog {

    public ValidDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ValidDialog(Context context, int theme) {
        super(context, theme);
    }

    private boolean isOwnerAlive() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    @Override
    public void show() {
        if (isOwnerAlive()) {
            super.show();
        }
    }
}
