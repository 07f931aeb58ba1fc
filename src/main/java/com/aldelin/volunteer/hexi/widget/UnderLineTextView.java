/*
 * TextView that, while checked, paints a solid bar of height dimen h4 across its bottom edge, like
 * a selected-tab indicator.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;

public class UnderLineTextView extends TextView {

    Paint underLinePaint = new Paint();
    /**
     * Resolved from resources during field initialization, once per instance.
     */
    private int underLineHeight = (int) getResources().getDimension(R.dimen.h4);
    private boolean isChecked = false;

    public UnderLineTextView(Context context) {
        super(context);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * 设置是否选中，然后刷新底线
     */
    public void setChecked(boolean isChecked) {
        // invalidate() triggers onDraw, so the bar appears or disappears straight away.
        this.isChecked = isChecked;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn after the text, so it covers any text in the bottom rows.
        super.onDraw(canvas);
        if (isChecked)
          drawUnderLine(canvas);
    }

    /**
     * 在画布底部画一条直线
     */
    private void drawUnderLine(Canvas canvas) {
        underLinePaint.setColor(Color.parseColor("#00ace3"));
        // Fills the full width from the height minus the bar height down to the bottom: a height
        // of 120 with a bar of 6 fills rows 114 to 120.
        canvas.drawRect(0, canvas.getHeight() - underLineHeight, canvas.getWidth(), canvas.getHeight(), underLinePaint);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
