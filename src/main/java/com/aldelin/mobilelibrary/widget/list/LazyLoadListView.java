/*
 * A ListView that adds a footer row and uses it both to trigger paged loading and to report its
 * progress. It registers itself as its own scroll listener and forwards events to any client
 * listener. On each scroll it checks whether the end is visible; if the attached
 * LazyLoadListAdapter still has pages, it moves the footer to its loading state, which calls the
 * OnLazyLoadListener. The adapter later sets the footer to hidden, error or complete through the
 * public UI setters. Requests for the state the footer already shows are ignored.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.R;

/**
 * 类描述:该类为内部定义Listview,用于分页请求数据
 */
public class LazyLoadListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener scrollListener;

    private OnLazyLoadListener lazyLoadListener;

    private LazyLoadListAdapter<?> adapter;

    private final static int FOOTER_STATE_LOADING = 0;

    private final static int FOOTER_STATE_COMPLETE = 1;

    private final static int FOOTER_STATE_ERROR = 2;

    private final static int FOOTER_STATE_HIDE = 3;

    private View footerView;

    private View footerProgress;

    /**
     * Starts at 0, the same value as FOOTER_STATE_LOADING, so a request for the loading state is
     * ignored until some other state has been set.
     */
    private int footerState;

    private TextView footerText;

    /**
     * A value of -1 in any of the three hints makes the footer show empty text for that state.
     */
    private int loadingHint = R.string.lazy_refreshing;

    private int errorHint = R.string.lazy_refresh_fail;

    private int completeHint = R.string.lazy_refresh_complete;

    /**
     * Set once the complete footer has been shown, and only reset() clears it; while set, later
     * scrolls do not hide the footer.
     */
    private boolean isEnd = false;

    public void setLoadingHint(int resId) {
        this.loadingHint = resId;
    }

    public void setCompleteHint(int resId) {
        this.completeHint = resId;
    }

    public void setErrorHint(int resId) {
        this.errorHint = resId;
    }

    public LazyLoadListView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public LazyLoadListView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs);
        init(context, attrs, defStyleAttr, 0);
    }

    public LazyLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public LazyLoadListView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        footerView = inflate(context, R.layout.lazy_list_footer, null);
        footerProgress = footerView.findViewById(R.id.lazy_list_foot_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.lazy_list_foot_title);
        footerView.setVisibility(View.GONE);
        // Passing false for isSelectable stops the footer from being clicked or selected as a data
        // row.
        this.addFooterView(footerView, null, false);
        // super is needed because this class's own setOnScrollListener only stores a client
        // listener; the list itself receives the events and forwards them.
        super.setOnScrollListener(this);
    }

    public void setAdapter(LazyLoadListAdapter<?> adapter) {
        super.setAdapter(adapter);
        // Keeps the typed reference so onScroll can read the adapter's paging flags directly.
        this.adapter = adapter;
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scroll) {
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scroll);
    }

    public void hideFooter() {
        if (footerView != null)
            updateFooterStates(FOOTER_STATE_HIDE);
    }

    /**
     * Only false has an effect, which is to hide the footer; true does nothing.
     */
    public void setCanLazyLoadUI(boolean value) {
        if (!value)
            updateFooterStates(FOOTER_STATE_HIDE);
    }

    public void setOnLazyLoadListener(OnLazyLoadListener listener) {
        this.lazyLoadListener = listener;
    }

    public void setLoadResultUI(boolean isLoadSuccess) {
        if (isLoadSuccess)
            updateFooterStates(FOOTER_STATE_HIDE);
        else
            updateFooterStates(FOOTER_STATE_ERROR);
    }

    public void reset() {
        isEnd = false;
    }

    public void setLoadResultCompleteUI() {
        updateFooterStates(FOOTER_STATE_COMPLETE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        // No paging happens without an adapter or without rows, so the first page must be
        // requested elsewhere, for example with resetAndLoad.
        if (adapter == null || adapter.getCount() == 0)
            return;
        // totalItemCount includes header and footer rows, so this is true once the last row,
        // normally the footer, is on screen. For example, 10 rows plus the footer give 11, and
        // first 3 with 8 visible reaches 11.
        boolean lastItem = (firstVisibleItem + visibleItemCount) == totalItemCount;
        if (lastItem && !adapter.isComplete && adapter.lazyEnable) {
            updateFooterStates(FOOTER_STATE_LOADING);
        } else {
            if (adapter.isComplete) {
                updateFooterStates(FOOTER_STATE_COMPLETE);
                isEnd = true;
            } else if (!isEnd) {
                updateFooterStates(FOOTER_STATE_HIDE);
            }
        }
    }

    private void updateFooterStates(int state) {
        if (footerState == state || footerView == null)
            return;
        footerState = state;
        switch (state) {
            case FOOTER_STATE_LOADING:
                footerView.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                if (loadingHint != -1)
                    footerText.setText(loadingHint);
                else
                    footerText.setText("");
                // Skips the request while the adapter already has one outstanding.
                if (lazyLoadListener != null && !adapter.isLoadOver)
                    lazyLoadListener.doLazyLoad();
                break;
            case FOOTER_STATE_COMPLETE:
                footerView.setVisibility(View.VISIBLE);
                footerView.setClickable(false);
                footerProgress.setVisibility(View.GONE);
                if (completeHint != -1)
                    footerText.setText(completeHint);
                else
                    footerText.setText("");
                break;
            case FOOTER_STATE_ERROR:
                footerProgress.setVisibility(View.GONE);
                if (errorHint != -1)
                    footerText.setText(errorHint);
                else
                    footerText.setText("");
                break;
            case FOOTER_STATE_HIDE:
                footerView.setVisibility(View.GONE);
                break;
        }
    }

    public interface OnLazyLoadListener {
        public void doLazyLoad();
    }
}
