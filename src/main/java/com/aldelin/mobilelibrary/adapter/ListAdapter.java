package com.aldelin.mobilelibrary.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List为数据源的适配器, getView由子类实现
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mList = new ArrayList<T>();

    public ListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 替换全部数据并刷新
     */
    public void setList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
