/*
 * Describes one bottom navigation entry whose title, icon and color can each come from either a
 * resource id or a direct value. Each getter resolves through a Context and prefers the resource
 * id whenever it is nonzero. Each setter clears the other source, so the most recent call wins.
 */
package com.rey.material.widget.nav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

@SuppressWarnings("deprecation")
public class BottomNavigationItem {
    /**
     * Used only while titleRes is 0; empty by default.
     */
    private String title = "";
    /**
     * Used when no color resource is set, so the (String, int) constructor leaves items gray.
     */
    private int color = Color.GRAY;
    @StringRes
    private int titleRes = 0;
    @DrawableRes
    private int drawableRes = 0;
    @ColorRes
    private int colorRes = 0;

    private Drawable drawable;

    public BottomNavigationItem() {
    }

    public BottomNavigationItem(@StringRes int titleRes, @DrawableRes int drawableRes,
                                @ColorRes int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    /**
     * resource is treated as a drawable id, and the color stays gray.
     */
    public BottomNavigationItem(String title, int resource) {
        this.title = title;
        drawableRes = resource;
    }

    @Deprecated
    public BottomNavigationItem(String title, int resource, int color) {
        this.title = title;
        drawableRes = resource;
        this.color = color;
    }

    public BottomNavigationItem(String title, Drawable drawable, @ColorInt int color) {
        this.title = title;
        this.drawable = drawable;
        this.color = color;
    }

    public String getTitle(Context context) {
        // The context is read only when titleRes is set.
        return titleRes != 0 ? context.getString(titleRes) : title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleRes = 0;
    }

    public void setTitle(@StringRes int titleRes) {
        this.titleRes = titleRes;
        title = "";
    }

    public
    @ColorInt
    int getColor(Context context) {
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        colorRes = 0;
    }

    public void setColorRes(@ColorRes int colorRes) {
        this.colorRes = colorRes;
        // Clearing the direct color to 0 means fully transparent, so setColorRes(0) makes getColor
        // return transparent rather than gray.
        color = 0;
    }

    public Drawable getDrawable(Context context) {
        // With a resource id, each call looks the drawable up again through the context; otherwise
        // the stored instance is returned, and it may be null.
        return drawableRes != 0 ? ContextCompat.getDrawable(context, drawableRes) : drawable;
    }

    public void setDrawable(@DrawableRes int drawableRes) {
        this.drawableRes = drawableRes;
        drawable = null;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawableRes = 0;
    }
}
