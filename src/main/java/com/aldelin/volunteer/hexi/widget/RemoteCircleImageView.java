/*
 * Remote image view preset for avatars: every constructor crops loaded images to a circle and uses
 * the default head icon both as placeholder and on error.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.aldelin.volunteer.hexi.R;

public class RemoteCircleImageView extends RemoteImageView {
    public RemoteCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RemoteCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteCircleImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after the superclass field initializers, so it replaces their loading-image defaults;
     * the public setters can still change them later.
     */
    private void init() {
        // 默认圆形图片
        transformation = new CircleTransform(getContext());
        // 设置不设置图片，都用头像
        mDefaultImageRes = R.drawable.icon_default_user_head;
        mErrorImageRes = R.drawable.icon_default_user_head;
    }

}
