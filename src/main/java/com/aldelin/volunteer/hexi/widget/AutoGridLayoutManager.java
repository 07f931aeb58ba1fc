package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that measures to the height of all its rows (for a RecyclerView with wrap_content height
 * inside a scrolling page). Since every row is shown, the grid never scrolls itself and leaves
 * vertical drags to the page.
 */
public class AutoGridLayoutManager extends GridLayoutManager {

    public AutoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
