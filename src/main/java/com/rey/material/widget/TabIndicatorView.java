// The project's own copy of rey material: TabIndicatorView, replacing the served 1.2.2 class (the pom keeps
// the served TabIndicatorView*.class out of the build). Besides setTabIndicatorFactory it has the members
// 1.2.2 lacks: setIndicatorColor, setTextSize, setMode and ViewPagerIndicatorFactory.IndicatorHotAdapter.
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The tab of the page shown
 * has the indicator colour and a line under it that follows the pager's scrolling; clicking a tab shows its
 * page. A tab the adapter calls hot (IndicatorHotAdapter) carries a red dot. In MODE_FIXED the tabs share
 * the width; in MODE_SCROLL each is as wide as its title and the row scrolls.
 */
public class TabIndicatorView extends HorizontalScrollView {

    public static final int MODE_SCROLL = 0;
    public static final int MODE_FIXED = 1;

    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_HOT = 0xFFFF3B30;

    private final TabStrip strip;
    private final float density;
    private ViewPagerIndicatorFactory factory;
    private int mode = MODE_SCROLL;
    private int indicatorColor = 0xFF2196F3;
    private float textSize;
    private boolean[] hot = new boolean[0];
    private int selected;
    private int scrollPosition;
    private float scrollOffset;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The colour of the selected tab's title and of the line under it. */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        updateTabs();
    }

    /** The size of the tab titles, in pixels. */
    public void setTextSize(int px) {
        textSize = px;
        updateTabs();
    }

    /** MODE_FIXED or MODE_SCROLL. */
    public void setMode(int mode) {
        this.mode = mode;
        updateTabs();
    }

    /** Makes the tabs of the factory's pager and follows its pages. */
    public void setTabIndicatorFactory(ViewPagerIndicatorFactory factory) {
        this.factory = factory;
        factory.view = this;
        strip.removeAllViews();
        int count = factory.getCount();
        hot = new boolean[count];
        for (int i = 0; i < count; i++) {
            final int position = i;
            android.widget.TextView tab = new android.widget.TextView(getContext());
            tab.setText(factory.getTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabIndicatorView.this.factory.selectPage(position);
                }
            });
            hot[i] = factory.isHot(i);
            strip.addView(tab);
        }
        selected = factory.getCurrent();
        scrollPosition = selected;
        scrollOffset = 0;
        updateTabs();
    }

    private void updateTabs() {
        setFillViewport(mode == MODE_FIXED);
        int padding = (int) (12 * density);
        for (int i = 0; i < strip.getChildCount(); i++) {
            android.widget.TextView tab = (android.widget.TextView) strip.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selected ? indicatorColor : COLOR_TEXT);
            tab.setPadding(padding, 0, padding, 0);
            if (mode == MODE_FIXED) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            } else {
                tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        strip.invalidate();
    }

    void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        strip.invalidate();
    }

    void onPageSelected(int position) {
        selected = position;
        updateTabs();
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The row of tabs; draws the line under the shown tab and the dots of the hot tabs. */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            View tab = getChildAt(scrollPosition);
            if (tab != null) {
                float left = tab.getLeft();
                float right = tab.getRight();
                View next = getChildAt(scrollPosition + 1);
                if (next != null && scrollOffset > 0) {
                    left += (next.getLeft() - left) * scrollOffset;
                    right += (next.getRight() - right) * scrollOffset;
                }
                paint.setColor(indicatorColor);
                canvas.drawRect(left, getHeight() - 2 * density, right, getHeight(), paint);
            }
            paint.setColor(COLOR_HOT);
            float radius = 3 * density;
            for (int i = 0; i < getChildCount() && i < hot.length; i++) {
                if (hot[i]) {
                    android.widget.TextView hotTab = (android.widget.TextView) getChildAt(i);
                    float textWidth = hotTab.getPaint().measureText(hotTab.getText().toString());
                    float x = hotTab.getLeft() + (hotTab.getWidth() + textWidth) / 2 + radius;
                    float y = hotTab.getTop() + (hotTab.getHeight() - hotTab.getTextSize()) / 2;
                    canvas.drawCircle(x, y, radius, paint);
                }
            }
        }
    }

    /** Ties the tabs to a ViewPager: its adapter's page titles, its current page and its scrolling. */
    public static class ViewPagerIndicatorFactory implements ViewPager.OnPageChangeListener {

        /** An adapter that marks some of its pages hot; their tabs carry a red dot. */
        public interface IndicatorHotAdapter {
            boolean isHot(int position);
        }

        private final ViewPager viewPager;
        TabIndicatorView view;

        public ViewPagerIndicatorFactory(ViewPager viewPager) {
            this.viewPager = viewPager;
            viewPager.addOnPageChangeListener(this);
        }

        int getCount() {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter != null ? adapter.getCount() : 0;
        }

        CharSequence getTitle(int position) {
            return viewPager.getAdapter().getPageTitle(position);
        }

        boolean isHot(int position) {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter instanceof IndicatorHotAdapter && ((IndicatorHotAdapter) adapter).isHot(position);
        }

        int getCurrent() {
            return viewPager.getCurrentItem();
        }

        void selectPage(int position) {
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (view != null) {
                view.onPageScrolled(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (view != null) {
                view.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
