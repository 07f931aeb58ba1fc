/*
 * Builds a progress dialog from the progress_bar layout, with a message line that shows only for a
 * valid string id. The int-based constructors inflate the layout, set the message and install the
 * content view, using the LoadingDialog style by default.
 */
package com.aldelin.mobilelibrary.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldelin.mobilelibrary.R;

public class LoadingDialog extends ValidDialog {
    private View mView;

    private TextView msg;

    public LoadingDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(Context context, int theme, int title) {
        super(context, theme);
        mView = LayoutInflater.from(context).inflate(R.layout.progress_bar,
                null);
        msg = (TextView) mView.findViewById(R.id.msg);
        setMsg(title);
        setContentView(mView);
    }

    public LoadingDialog(Context context, int title) {
        this(context, R.style.LoadingDialog, title);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.LoadingDialog, -1);
    }

    public void setMsg(int resId) {
        // Only positive ids are shown; the one-argument constructor passes -1, which hides the
        // message line instead of setting text.
        if (resId > 0) {
            msg.setText(resId);
            msg.setVisibility(View.VISIBLE);
        } else {
            msg.setVisibility(View.GONE);
        }
    }

    public void show() {
        super.show();
    }
}
