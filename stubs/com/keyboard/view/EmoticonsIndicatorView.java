// Stand-in for the emoticons keyboard library (com.keyboard.view.EmoticonsIndicatorView): a row of dots, one
// per page of the current set, the dot of the page shown darker.
package com.keyboard.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class EmoticonsIndicatorView extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF666666;

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows count dots, the first one selected. */
    public void init(int count) {
        setIndicatorCount(count);
    }

    /** Shows count dots, the first one selected. */
    public void setIndicatorCount(int count) {
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(shape);
            addView(dot, params);
        }
        playTo(0);
    }

    /** Selects the dot of the page. */
    public void playTo(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /** Moves the selection from one page's dot to another's. */
    public void playBy(int oldPosition, int newPosition) {
        playTo(newPosition);
    }
}
