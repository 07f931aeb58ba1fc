/*
 * Draws a row of page indicator dots, with one larger focus dot at the current index. Sizes,
 * spacing, drawables and alignment come from styled attributes. onSizeChanged derives the content
 * box and clamps dot sizes to its height. onDraw aligns the row left, centred or right, places the
 * normal dots around a gap sized for the focus dot, then draws the focus dot last. Of setTotal and
 * setIndex, only setIndex requests a redraw.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.volunteer.hexi.R;

public class DotView extends View {

    public static final int MODE_CENTER = 0;
    public static final int MODE_LEFT = 1;
    public static final int MODE_RIGHT = 2;

    private int focusSize;
    private int normalSize;
    private int spacing;
    private int mode;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private Drawable mFocus;
    private Drawable mNormal;
    private int total;
    private int current;
    private int width;
    private int height;

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DotView, defStyle, 0);

        mFocus = a.getDrawable(0);
        mNormal = a.getDrawable(2);
        // A missing spacing or normal size reads as -1 so onSizeChanged can replace it; a missing
        // focus size falls back to the normal size.
        spacing = a.getDimensionPixelSize(4, -1);
        normalSize = a.getDimensionPixelSize(3, -1);
        focusSize = a.getDimensionPixelSize(1, normalSize);
        mode = a.getInt(5, MODE_CENTER);

        a.recycle();

        init();
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DotView(Context context) {
        super(context);
    }

    private void init() {
        // Padding is cached once here, so onSizeChanged and onDraw use the padding present at
        // construction.
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (normalSize <= 0 || width <= 0 || total <= 0) return;

        canvas.save();

        int leftOffset = paddingLeft;
        if (mode == MODE_CENTER) {
            // Row width is one focus dot plus total-1 steps of spacing and normal dot. With width
            // 100, focus 10, normal 6, spacing 4 and five dots, the row is 10 + 10 × 4 = 50, so
            // centring adds 25.
            leftOffset = paddingLeft + (width - (focusSize + (spacing + normalSize) * (total - 1))) / 2;
        } else if (mode == MODE_RIGHT) {
            leftOffset = paddingLeft + (width - (focusSize + (spacing + normalSize) * (total - 1)));
        }

        int top = paddingTop + (height - normalSize) / 2;
        for (int i = 0; i < total; i++) {
            if (i < current) {
                int left = leftOffset + (spacing + normalSize) * i;
                mNormal.setBounds(left, top, left + normalSize, top + normalSize);
                mNormal.draw(canvas);
            } else if (i > current) {
                // Dots after the current one shift right by the focus size minus the normal size,
                // leaving room for the larger dot.
                int left = leftOffset + (spacing + normalSize) * i + (focusSize - normalSize);
                mNormal.setBounds(left, top, left + normalSize, top + normalSize);
                mNormal.draw(canvas);
            }
        }

        // The focus dot starts where a normal dot at this index would, and is centred vertically
        // on its own size.
        int left = leftOffset + current * (spacing + normalSize);
        top = paddingTop + (height - focusSize) / 2;
        mFocus.setBounds(left, top, left + focusSize, top + focusSize);
        mFocus.draw(canvas);

        canvas.restore();
    }

    public void setTotal(int total) {
        // Counts below one become one.
        if (total < 1) {
            this.total = 1;
        } else {
            this.total = total;
        }
    }

    public void setIndex(int index) {
        // Indexes are clamped into the range 0 to total-1.
        if (index <= 0) {
            current = 0;
        } else {
            current = Math.min(index, total - 1);
        }
        postInvalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            height = h - paddingTop - paddingBottom;
            width = w - paddingLeft - paddingRight;
            // Sizes that are unset or taller than the content height become that height.
            if (normalSize <= 0 || normalSize > height) {
                normalSize = height;
            }
            if (focusSize <= 0 || focusSize > height) {
                focusSize = height;
            }
            // Without a spacing attribute, the gap equals the normal dot size.
            if (spacing == -1) spacing = normalSize;
        }
    }
}
