/*
 * Callback contract between a tabbed pager host and its pages for syncing scroll position, page
 * selection and keyboard-driven scrolling; implementers fix what each parameter means.
 */
package com.aldelin.volunteer.hexi.widget;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    public abstract void adjustScroll(int scrollHeight, boolean isAni);

    public abstract void onScroll(AbsListView view, int firstVisibleItem,
                                  int visibleItemCount, int totalItemCount, int pagerPosition);

    public abstract void resumScroll();

    public abstract void onPageSelected(int position);

    public abstract void onScroll4Keyboard(int distance, int scrollY, boolean isFirstStep);

}
