/*
 * Wraps a LazyLoadListView, its EmptyView and a PtrClassicFrameLayout: it inflates
 * ptr_lazy_list_view into this frame and looks up each view by id. Callers use the getters to wire
 * an adapter, the empty view and the frame. The item-click and header methods pass straight
 * through to the inner list.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.widget.EmptyView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrLazyListView extends FrameLayout {

    private LazyLoadListView mListView;

    private EmptyView mEmptyView;

    private PtrClassicFrameLayout mClassicFrameLayout;

    public PtrLazyListView(Context context) {
        super(context);
        initViews();
    }

    public PtrLazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrLazyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setAdapter(PtrLazyLoadAdapter adapter) {
        getLazyLoadListView().setAdapter(adapter);
    }

    private void initViews() {
        // Every constructor runs this, so the three fields are set before any getter is used; the
        // casts need the layout's ids to hold these exact view types.
        inflate(getContext(), R.layout.ptr_lazy_list_view, this);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mListView = (LazyLoadListView) findViewById(R.id.list_view);
        mClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    public LazyLoadListView getLazyLoadListView() {
        return mListView;
    }

    public PtrFrameLayout getPtrPtrFrameLayout() {
        return mClassicFrameLayout;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    public void addHeaderView(View view) {
        // Header rows added here are counted in the list's totalItemCount, which the end-of-list
        // check in onScroll uses.
        mListView.addHeaderView(view);
    }

}
