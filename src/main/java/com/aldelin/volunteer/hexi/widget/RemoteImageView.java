/*
 * ImageView that loads its picture through Glide, with configurable placeholder and error
 * drawables and an optional bitmap transformation applied to every request.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.aldelin.volunteer.hexi.R;

public class RemoteImageView extends ImageView {

    /**
     * Package-private so subclasses in this package can set it directly; null means no transform.
     */
    BitmapTransformation transformation;
    protected int mDefaultImageRes = R.drawable.default_image_loading;
    protected int mErrorImageRes = R.drawable.default_image_loading;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The placeholder and error resources are read at call time, so the setters must run before
     * this call to take effect.
     */
    public void setImageUri(String imageUrl) {
        loadWithConfig(Glide.with(getContext())
                .load(imageUrl)
                .placeholder(mDefaultImageRes)
                .error(mErrorImageRes));
    }


    public void setTransformation(BitmapTransformation transformation) {
        this.transformation = transformation;
    }

    public void setDefaultImageResource(Integer resId) {
        mDefaultImageRes = resId;
    }

    public void setErrorImageResource(Integer resId) {
        mErrorImageRes = resId;
    }

    @Override
    public void setImageResource(int resId) {
        // Routes even local resources through Glide, using the same resource as placeholder and
        // error and resizing to 100 by 80 pixels; the transformation still applies.
        loadWithConfig(Glide.with(getContext())
                .load(resId)
                .dontAnimate()
                .placeholder(resId)
                .override(100, 80)
                .error(resId));
    }

    /**
     * The transformation is attached last, just before into(this) starts loading into this view.
     */
    private void loadWithConfig(DrawableRequestBuilder request) {
        if (transformation != null) {
            request.transform(transformation);
        }
        request.into(this);
    }
}
