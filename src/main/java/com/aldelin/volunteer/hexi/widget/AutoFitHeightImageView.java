/*
 * An ImageView that records the pixel size of the bitmap or drawable it is given and then measures
 * itself with the offered width and a height scaled to that image's aspect ratio, falling back to
 * normal measuring while no size is known.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AutoFitHeightImageView extends ImageView {
    private int bitmapWidth; //位图的宽度，默认值为0
    private int bitmapHeight; //位图的高度，默认值为0

    public AutoFitHeightImageView(Context context) {
        super(context);
    }

    public AutoFitHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored entirely, so the previous image and stored size stay in place.
        if (bm != null) {
            this.bitmapWidth = bm.getWidth();
            this.bitmapHeight = bm.getHeight();
            super.setImageBitmap(bm);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until an image size is known, the 0 defaults fall back to normal measuring.
        if (bitmapHeight == 0 || bitmapWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // getSize ignores the spec mode, so even an UNSPECIFIED width is used as given.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 and an 800x600 bitmap give 1080 * (600 / 800) = 810.
            int height = (int) (width * ((float) bitmapHeight / (float) bitmapWidth));// 按照图片和我们需要显示的宽度的比例，计算出宽度应该显示的高度
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable is ignored, so this override can't clear the image.
        if (drawable != null) {
            // Drawables with no intrinsic size report 0 here, so the previous dimension is kept
            // rather than zeroed.
            if (drawable.getMinimumWidth() != 0) {
                bitmapWidth = drawable.getMinimumWidth();
            }
            if (drawable.getMinimumHeight() != 0) {
                bitmapHeight = drawable.getMinimumHeight();
            }

            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Only delegates; the stored size is not updated in this override.
        super.setImageResource(resId);
    }


}
