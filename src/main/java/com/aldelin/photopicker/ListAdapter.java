package com.aldelin.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 选图页面的适配器基类: 库的ListAdapter加上按布局生成条目
 */
public abstract class ListAdapter<T> extends com.aldelin.mobilelibrary.adapter.ListAdapter<T> {

    public ListAdapter(Context context) {
        super(context);
    }

    protected View inflatView(int layoutRes) {
        return LayoutInflater.from(mContext).inflate(layoutRes, null);
    }
}
