/*
 * Holds the rows of a paged list and drives page requests for a LazyLoadListView. When the list
 * scrolls to its footer, it calls doLazyLoad, which marks a request as in flight and passes the
 * page number and size to an OnLazyLoadPagerListener. The caller answers with fillLazyData on
 * success or onLazyDataError on failure. Both clear the in-flight flag and update the footer and
 * the optional EmptyView; fillLazyData also appends rows and advances the page. Subclasses supply
 * getView and may override getNextPage or hasMorePage; total, set through setTotal, decides when
 * paging stops.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.widget.EmptyView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 类描述:实现内部定义的LazyList，用于分页请求数据
 */
public abstract class LazyLoadListAdapter<T> extends BaseAdapter implements
        LazyLoadListView.OnLazyLoadListener {

    public static final int START_PAGE = 1;

    protected Context context;

    protected LazyLoadListView listView;

    /**
     * True while a page request is outstanding; the list's footer starts no further request until
     * this is cleared.
     */
    protected boolean isLoadOver = false;

    /**
     * Read by the list's scroll handler; false keeps the footer out of its loading state.
     */
    protected boolean lazyEnable = true;

    /**
     * Set once the last page has arrived; the list then shows the complete footer.
     */
    protected boolean isComplete = false;

    protected List<T> dataSource = new ArrayList<T>();

    protected int pageSize = 10;

    protected int currentPage = START_PAGE;

    protected boolean morePage = true;

    /**
     * Number of pages expected; hasMorePage compares it with the count of pages loaded so far.
     */
    protected int total = 1;

    protected EmptyView emptyView;

    protected LayoutInflater inflater;

    protected OnLazyLoadPagerListener onLazyLoadPagerListener;

    public LazyLoadListAdapter(Context context, LazyLoadListView lazyListView) {
        this.context = context;
        this.listView = lazyListView;
        if (this.context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        // Registers as the list's load listener and attaches itself as the adapter, so the list's
        // scroll handler can read the paging flags below.
        listView.setOnLazyLoadListener(this);
        listView.setAdapter(this);
    }

    public LazyLoadListAdapter(Context context, LazyLoadListView lazyListView,
            EmptyView emptyView) {
        this.context = context;
        this.emptyView = emptyView;
        this.listView = lazyListView;
        if (this.context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        if (this.emptyView != null) {
            this.listView.setEmptyView(this.emptyView);
            // Tapping the empty view's net-error or retry prompt requests the current page again.
            this.emptyView.setOnRefreshClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doLazyLoad();
                }
            });
        }
        // This constructor does not call setAdapter, and the list's onScroll returns early while
        // its adapter is null, so no paging starts until an adapter is attached.
        listView.setOnLazyLoadListener(this);
    }

    public static abstract class OnLazyLoadPagerListener {
        public abstract void onLazy(int page, int pageSize);
    }

    public void setOnLazyPagerListener(OnLazyLoadPagerListener listener) {
        this.onLazyLoadPagerListener = listener;
    }

    public void setPageSize(int value) {
        pageSize = value;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    public List<T> getList() {
        return dataSource;
    }

    public T getItem(int position) {
        // Positions at or past the end give null rather than throwing; a negative position still
        // reaches get and throws.
        return (dataSource != null && dataSource.size() > position) ? dataSource
                .get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setList(List<T> list) {
        dataSource.clear();
        if (list != null)
            dataSource.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        if (list != null) {
            dataSource.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void add(int index, T obj) {
        dataSource.add(index, obj);
        notifyDataSetChanged();
    }

    public void add(T t) {
        dataSource.add(t);
        notifyDataSetChanged();
    }

    public Object getItemAtPosition(int position) {
        return dataSource.get(position);
    }

    public void clear() {
        dataSource.clear();
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public void doLazyLoad() {
        if (this.onLazyLoadPagerListener != null) {
            // Set before calling the listener, so a reply that arrives within onLazy through
            // fillLazyData or onLazyDataError can clear it again.
            isLoadOver = true;
            if (emptyView != null) {
                emptyView.setLoadingStatus();
            }
            // A non-positive size falls back to 10 and is stored, so later pages also use 10.
            if (pageSize <= 0) {
                pageSize = 10;
            }

            int page = getNextPage();
            this.onLazyLoadPagerListener.onLazy(page, pageSize);
        } else {
            // With no pager listener nothing can load, so lazy loading is switched off and the
            // footer is hidden.
            this.lazyEnable = false;
            listView.setCanLazyLoadUI(false);
        }
    }

    /**
     * 获取下一页数据 如果不继承该方法 则返回的是默认页
     *
     * @return
     */
    protected int getNextPage() {
        // fillData increments currentPage after each non-empty page, so this yields 1, 2, 3 and so
        // on as pages arrive.
        return currentPage;
    }

    public void resetAndLoad() {
        // reset clears the flags and rows and returns to page 1 before the request, so the first
        // page is fetched again.
        reset();
        doLazyLoad();
    }

    public void reset() {
        this.lazyEnable = true;
        this.isComplete = false;
        this.isLoadOver = false;
        this.morePage = true;
        this.dataSource.clear();
        currentPage = START_PAGE;
        notifyDataSetChanged();
    }

    public void fillLazyData(List<T> list) {
        isLoadOver = false;
        fillData(list);
        // Zero rows after filling means even the first page was empty, so the empty view shows the
        // no-data text and the footer is hidden.
        if (getCount() == 0) {
            setEmptyStatus(R.string.lazy_refresh_no_data_area);
            this.listView.hideFooter();
        }
    }

    protected void fillData(List<T> list) {
        listView.setLoadResultUI(true);
        if ((list != null) && (list.size() > 0)) {
            this.dataSource.addAll(list);
            // A null or empty page does not advance currentPage, so the same page number is
            // requested next time.
            this.currentPage++;
        }
        // With total 1, the first non-empty page makes currentPage 2, and 1 > 1 is false, so
        // loading completes. With total 3, it stops after page 3, when currentPage becomes 4.
        morePage = hasMorePage(list);
        if (!morePage) {
            listView.setLoadResultCompleteUI();
            listView.setCanLazyLoadUI(false);
            lazyEnable = false;
            this.isComplete = true;
        }
        notifyDataSetChanged();
    }

    public void onLazyDataError() {
        this.isLoadOver = false;
        // With no rows, the failure shows the retry prompt in the empty view; otherwise the footer
        // shows the error hint.
        if (getCount() == 0) {
            setReloadStatus();
            this.listView.hideFooter();
        } else {
            listView.setLoadResultUI(false);
        }
    }

    protected int getEmptyHintText() {
        return R.string.lazy_refresh_no_more_data;
    }

    protected boolean hasMorePage(List<T> list) {
        // currentPage - 1 is the number of pages loaded so far. An empty first page leaves
        // currentPage at 1, so with total 1 the test 1 > 0 keeps paging on.
        return total > currentPage - 1;
    }

    public void setLoadingStatus() {
        if (this.emptyView != null) {
            this.emptyView.setLoadingStatus();
        }
    }

    public void setLoadingStatus(String text) {
        if (this.emptyView != null) {
            this.emptyView.setLoadingStatus(text);
        }
    }

    public void setLoadingStatus(int resId) {
        if (this.emptyView != null) {
            this.emptyView.setLoadingStatus(resId);
        }
    }

    /**
     * 设置空数据 用于重写
     *
     * @param textRestId 文字
     * @param textResDra 图片
     */
    public void setEmptyStatus(int textRestId, int textResDra) {
        if (this.emptyView != null) {
            this.emptyView.setEmptyStatus(textRestId, textResDra);
        }
    }

    public void setEmptyStatus(int resId) {
        if (this.emptyView != null) {
            this.emptyView.setEmptyStatus(resId);
        }
    }

    protected void setReloadStatus() {
        if (this.emptyView != null) {
            this.emptyView.setReloadState();
        }
    }

    public View inflatView(int resId) {
        // Inflates with no parent; inflater is set only when a non-null context was passed to the
        // constructor.
        return inflater.inflate(resId, null);
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
