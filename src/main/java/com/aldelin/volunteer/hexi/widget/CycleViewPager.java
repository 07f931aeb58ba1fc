/*
 * A pager that loops by keeping the user inside the middle one of three copies supplied by a
 * CyclePagerAdapter. Setting the adapter jumps to the first item of the middle copy. Whenever
 * scrolling settles outside that copy, the page moves without animation to the matching position
 * inside it. The constructors install an internal page listener through the superclass. The
 * overridden setter only stores the caller's listener, which then receives positions translated to
 * real indices.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可无缝循环滑动的ViewPager
 *
 */
public class CycleViewPager extends ViewPager {

    protected CyclePagerAdapter          mAdapter;
    protected ViewPager.OnPageChangeListener mPagelistener;

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling the superclass setter bypasses the override below, which would only store the
        // listener.
        super.setOnPageChangeListener(new ScrollPageListener());
    }

    public CycleViewPager(Context context) {
        super(context);
        super.setOnPageChangeListener(new ScrollPageListener());
    }

    /**
     * 添加OnPageChangeListener
     *
     * @param listener
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPagelistener = listener;
    }

    /**
     * 设置adapter
     * 注意：adapter必须是CyclePagerAdapter的子类
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (!(adapter instanceof CyclePagerAdapter)) {
            throw new IllegalArgumentException("The adapter must be CycleViewPagerAdapter!");
        }
        super.setAdapter(adapter);
        mAdapter = (CyclePagerAdapter) adapter;
        // Starting at realCount, the first item of the middle copy, leaves a full copy on each
        // side to scroll into.
        super.setCurrentItem(mAdapter.getRealCount());
    }

    /**
     * 按最短方向滑动到指定的真实位置
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter != null) {
            int realCount = mAdapter.getRealCount();
            int curPos = getCurrentItem() % realCount;
            // Works on real indices: diff1 is the forward distance and diff2 the backward distance
            // around the loop. With 5 items at page 7 (real 2), asking for 0 gives diff1 3 and
            // diff2 2, so the pager moves back to page 5. Equal distances move forward, and asking
            // for the current item gives diff2 0 and no move.
            item = item % realCount;
            int diff1 = 0;
            int diff2 = 0;
            if (item > curPos) {
                diff1 = item - curPos;
                diff2 = realCount - item + curPos;
            } else {
                diff1 = realCount - curPos + item;
                diff2 = curPos - item;
            }
            if (diff1 > diff2) {
                super.setCurrentItem(getCurrentItem() - diff2, smoothScroll);
            } else {
                super.setCurrentItem(getCurrentItem() + diff1, smoothScroll);
            }
        }
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    private void moveItemIfNeed() {
        if (mAdapter != null) {
            int realCount = mAdapter.getRealCount();
            int currentPos = getCurrentItem();
            // With 5 items, settling on page 10 jumps to page 5 and settling on page 4 jumps to
            // page 9, the same real item in the middle copy.
            if (currentPos < realCount || currentPos >= realCount * 2) {
                super.setCurrentItem(currentPos % realCount + realCount, false);
            }
        }
    }

    class ScrollPageListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                moveItemIfNeed();
            }
            if (mPagelistener != null) {
                mPagelistener.onPageScrollStateChanged(state);
            }

        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (mPagelistener != null) {
                int realPosition = mAdapter.getRealPosition(position);
                mPagelistener.onPageScrolled(realPosition,
                        positionOffset,
                        positionOffsetPixels);
            }

        }

        public void onPageSelected(int position) {
            // Without an adapter, the caller's listener is told position 0.
            int realPostion = 0;
            if (mAdapter != null) {
                realPostion = mAdapter.getRealPosition(position);
            }
            if (mPagelistener != null) {
                mPagelistener.onPageSelected(realPostion);
            }
        }

    }
}
