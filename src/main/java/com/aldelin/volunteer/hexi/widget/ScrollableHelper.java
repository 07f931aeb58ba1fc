package com.aldelin.volunteer.hexi.widget;

import android.view.View;

/**
 * Tells a ScrollableLayout about the scrolling view of the page it currently shows, so the layout
 * knows when that view is back at its top.
 */
public class ScrollableHelper {
    private ScrollableContainer mCurrentScrollableContainer;

    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    /**
     * True when the current page's view cannot scroll further up, or has no view yet.
     */
    boolean isTop() {
        View view = mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
