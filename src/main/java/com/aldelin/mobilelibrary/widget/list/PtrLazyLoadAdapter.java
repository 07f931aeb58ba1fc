/*
 * Connects a pull-to-refresh frame to the lazy-loading list adapter, so one adapter serves both
 * pulling to refresh and loading the next page. A pull asks the listener for page 1 through
 * onPull. The caller then hands the rows to fillPullData, or calls onPullDataError when the
 * request fails; either one closes the refresh header. Paging state such as currentPage,
 * dataSource and the lazy flags lives in LazyLoadListAdapter and is shared with that class.
 * hasMorePage compares that state with the total the caller supplies through setTotal.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.view.View;

import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.widget.EmptyView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 带下拉刷新和懒加载的适配器
 */
public abstract class PtrLazyLoadAdapter<T> extends LazyLoadListAdapter<T> {
    private OnPtrLazyLoadPagerListener onPtrLazyLoadPagerListener;
    /**
     * Set by setTotal and compared with currentPage in hasMorePage; starts at 1.
     */
    protected int total = 1;

    public static abstract class OnPtrLazyLoadPagerListener extends LazyLoadListAdapter.OnLazyLoadPagerListener {
        public abstract void onPull(int page, int pageSize);
    }

    protected PtrLazyListView mPtrLazyListView;

    public PtrLazyLoadAdapter(Context context, PtrLazyListView ptrLazyListView) {
        this(context, ptrLazyListView, ptrLazyListView.getEmptyView());
    }

    public PtrLazyLoadAdapter(Context context, PtrLazyListView ptrLazyListView, EmptyView emptyView) {
        super(context, ptrLazyListView.getLazyLoadListView(), emptyView);
        mPtrLazyListView = ptrLazyListView;
        // The handler is installed in the constructor, so a pull works as soon as a listener is
        // set.
        mPtrLazyListView.getPtrPtrFrameLayout().setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a listener nothing is requested. Otherwise the lazy flags are cleared so
                // paging can start again after the refresh, and page 1 is asked for with the usual
                // page size.
                if (onPtrLazyLoadPagerListener != null) {
                    lazyEnable = true;
                    isComplete = false;
                    isLoadOver = false;
                    onPtrLazyLoadPagerListener.onPull(1, getPageSize());
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the inner lazy list view rather than the content argument, so a pull only
                // starts when that list can't scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPtrLazyListView.getLazyLoadListView(), header);
            }
        });
    }

    public OnPtrLazyLoadPagerListener getOnPtrLazyLoadPagerListener(){
        return onPtrLazyLoadPagerListener;
    }

    public void refreshComplete() {
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }


    /**
     * The same listener is also registered with the base adapter, so one object gets both onPull
     * and the next-page callbacks.
     */
    public void setOnPtrLazyLoadPagerListener(OnPtrLazyLoadPagerListener listener) {
        this.onPtrLazyLoadPagerListener = listener;
        setOnLazyPagerListener(listener);
    }

    @Override
    public void resetAndLoad() {
        reset();
        // If rows are still present after reset, the refresh is run through the pull header; with
        // none, a plain lazy load is started.
        if (dataSource.size() > 0){
            autoRefresh();
        }else{
          doLazyLoad();
        }
    }

    /**
     * Meant for the result of onPull: it replaces all rows instead of appending them.
     */
    public void fillPullData(List<T> list){
        dataSource.clear();//移除所有原来的数据
        mPtrLazyListView.getLazyLoadListView().reset();//重置listView
        // currentPage goes back to START_PAGE only when rows arrived; an empty or null list leaves
        // it unchanged and shows the empty status below.
        if (list!=null && list.size()>0){
            currentPage = START_PAGE;
        }
        fillData(list);
        if (getCount()==0){
            setEmptyStatus(R.string.lazy_refresh_no_data_area);
        }
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    public void onPullDataError(){
        // Rows already shown stay on a failed pull; the reload status only replaces an empty list.
        if(getCount()==0){
            setReloadStatus();
            listView.hideFooter();
        }
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public void autoRefresh(){
        // Posted on the list view with a 120 ms delay, so the frame's autoRefresh runs later on
        // the UI thread and triggers onRefreshBegin.
        mPtrLazyListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrLazyListView.getPtrPtrFrameLayout().autoRefresh();
            }
        }, 120);
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    protected boolean hasMorePage(List<T> list) {
        return total >= currentPage;
    }
}
