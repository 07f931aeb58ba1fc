// The project's own copy of rey material: DrawableCenterTextView, which the served rey material 1.2.2 lacks.
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A TextView whose compound drawable (left or top) is centred together with its text, instead of sitting at
 * the view's edge: the drawable, the drawable padding and the text are drawn as one block in the middle.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        alignToStart();
    }

    /** The block is laid from the start (left or top) edge, and onDraw moves it into the middle. */
    private void alignToStart() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (drawables[1] != null) {
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float blockWidth = drawables[0].getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            float room = getWidth() - getPaddingLeft() - getPaddingRight();
            canvas.save();
            canvas.translate((room - blockWidth) / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else if (drawables[1] != null) {
            float textHeight = getLayout() != null ? getLayout().getHeight() : 0;
            float blockHeight = drawables[1].getIntrinsicHeight() + getCompoundDrawablePadding() + textHeight;
            float room = getHeight() - getPaddingTop() - getPaddingBottom();
            canvas.save();
            canvas.translate(0, (room - blockHeight) / 2);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
