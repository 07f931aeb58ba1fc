/*
 * Reports three copies of the real item count so a pager can scroll past either end; subclasses
 * map pager positions back to real ones.
 */
package com.aldelin.volunteer.hexi.widget;

import android.support.v4.view.PagerAdapter;

public abstract class CyclePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return getRealCount() * 3;
    }

    public abstract int getRealCount();

    public abstract int getRealPosition(int position);
}
