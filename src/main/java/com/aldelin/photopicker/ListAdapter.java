package com.aldelin.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 选图页面的适配器基类: 库的ListAdapter加上按布局生成条目
 */
public abstract class ListAdapter<T> extends com.aldelin.mobilelibrary.adapter.ListAdapter<T> {

    private ViewGroup mParent;

    public ListAdapter(Context context) {
        super(context);
    }

    /**
     * The callers hand no parent, so the item is inflated against a list view of the kind that
     * hosts it (not attached): its root keeps the size its layout gives.
     */
    protected View inflatView(int layoutRes) {
        if (mParent == null) {
            mParent = new GridView(mContext);
        }
        return LayoutInflater.from(mContext).inflate(layoutRes, mParent, false);
    }
}
