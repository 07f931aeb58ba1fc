package com.aldelin.volunteer.hexi.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An on-screen keyboard for ID numbers: digits, X and delete, with a 完成 key that hands the
 * text to complete(). It is laid over the bottom of the activity's content and types into the
 * target field, whose own input type is meant to be InputType.TYPE_NULL so that the system
 * keyboard stays away. Keys always type at the end of the text and delete its last character.
 */
public abstract class KeyboardUtil {

    private static final String KEY_DELETE = "删除";
    private static final String KEY_DONE = "完成";
    private static final String[][] ROWS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"X", "0", KEY_DELETE}};

    private final Activity activity;
    private final EditText target;
    private final LinearLayout keyboardView;

    private final View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onKey((String) v.getTag());
        }
    };

    public KeyboardUtil(Activity activity, EditText target) {
        this.activity = activity;
        this.target = target;
        this.keyboardView = buildKeyboard();
    }

    /**
     * Called with the typed text (trimmed) when 完成 is pressed. The keyboard stays on screen.
     */
    public abstract void complete(String content);

    public void showKeyboard() {
        if (keyboardView.getParent() == null) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.addView(keyboardView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        keyboardView.setVisibility(View.VISIBLE);
    }

    private void onKey(String key) {
        Editable text = target.getText();
        if (KEY_DONE.equals(key)) {
            complete(text.toString().trim());
            return;
        }
        if (KEY_DELETE.equals(key)) {
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        } else {
            text.append(key);
        }
        target.setSelection(text.length());
    }

    private LinearLayout buildKeyboard() {
        LinearLayout keyboard = new LinearLayout(activity);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        keyboard.setBackgroundColor(Color.parseColor("#D2D5DB"));
        keyboard.setClickable(true);

        TextView done = createKey(KEY_DONE);
        done.setBackgroundColor(Color.TRANSPARENT);
        done.setTextColor(Color.parseColor("#1E88E5"));
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(dp(80), dp(40));
        doneParams.gravity = Gravity.RIGHT;
        keyboard.addView(done, doneParams);

        for (String[] row : ROWS) {
            LinearLayout rowView = new LinearLayout(activity);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1);
                params.setMargins(dp(3), dp(3), dp(3), dp(3));
                rowView.addView(createKey(key), params);
            }
            keyboard.addView(rowView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return keyboard;
    }

    private TextView createKey(String key) {
        TextView view = new TextView(activity);
        view.setText(key);
        view.setTag(key);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, KEY_DELETE.equals(key) || KEY_DONE.equals(key) ? 16 : 22);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(keyListener);
        return view;
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
