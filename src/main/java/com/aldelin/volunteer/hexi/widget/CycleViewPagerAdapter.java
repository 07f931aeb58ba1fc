/*
 * A cycle adapter that recycles page views through a pool, so subclasses only create a blank page
 * and bind it to a position. Three views are created up front. instantiateItem takes the first
 * pooled view, or creates one when the pool is empty. destroyItem removes the view from its parent
 * and returns it to the pool.
 */
package com.aldelin.volunteer.hexi.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CycleViewPagerAdapter extends CyclePagerAdapter {

    private List<View> mViews;

    public CycleViewPagerAdapter() {
        mViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            mViews.add(createView());
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so comparing identity is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View mv = getView(position);
        view.addView(mv);
        return mv;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        View v = (View) object;
        view.removeView(v);
        mViews.add(v);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    private View getView(int position) {
        View view;
        if (mViews.size() == 0) {
            view = createView();
            bindView(view, position);
        } else {
            view = mViews.get(0);
            mViews.remove(0);
            bindView(view, position);
        }
        return view;
    }

    public abstract View createView();

    public abstract int getRealCount();

    public abstract int getRealPosition(int position);

    public abstract void bindView(View v, int position);
}
