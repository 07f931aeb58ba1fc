package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A right-hand action bar button: an icon and/or a text side by side. Both children are built here,
 * so the action_button layout only holds this view as its root; each child stays hidden until its
 * content is set.
 */
public class ActionButton extends LinearLayout {
    private ImageView mImage;
    private TextView mText;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);

        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine(true);
        mText.setVisibility(GONE);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
        mImage.setVisibility(VISIBLE);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImage.setScaleType(scaleType);
    }

    public void setText(String text) {
        mText.setText(text);
        mText.setVisibility(VISIBLE);
    }

    public void setTextColor(ColorStateList colors) {
        mText.setTextColor(colors);
    }

    /**
     * The size is read in scaled pixels, like TextView.setTextSize(float).
     */
    public void setTextSize(float size) {
        mText.setTextSize(size);
    }
}
