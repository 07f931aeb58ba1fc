package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child is a header that scrolls away. The children below it are
 * laid out as if the layout were taller by the header's height, so once the header is gone they
 * fill the layout (for example a tab bar and a ViewPager).
 * A drag upwards first scrolls the header away and then goes to the current page's list; a drag
 * downwards goes to the list until it is back at its top, and then brings the header back. The
 * current page is set through getHelper().setCurrentScrollableContainer.
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private int mMaxY;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    /** The current gesture is a vertical drag. */
    private boolean mDragging;
    /** The current drag moves this layout rather than its children. */
    private boolean mSelfScrolling;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int headerHeight = 0;
        View header = getChildAt(0);
        if (header != null && header.getVisibility() != GONE) {
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            headerHeight = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // the children get the height the layout has once the header is scrolled away
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + headerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int contentBottom = getPaddingTop() + getPaddingBottom();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                contentBottom = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin
                        + getPaddingBottom();
                break;
            }
        }
        mMaxY = Math.max(0, contentBottom - (b - t));
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mDragging = false;
                mSelfScrolling = false;
                super.dispatchTouchEvent(ev);
                // keep receiving the gesture even where no child takes it
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastY - y;
                mLastY = y;
                if (!mDragging) {
                    float totalY = Math.abs(y - mDownY);
                    if (totalY > mTouchSlop && totalY > Math.abs(x - mDownX)) {
                        mDragging = true;
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                }
                int scrollY = getScrollY();
                boolean scrollSelf = (dy > 0 && scrollY < mMaxY)
                        || (dy < 0 && scrollY > 0 && mHelper.isTop());
                if (scrollSelf) {
                    if (!mSelfScrolling) {
                        mSelfScrolling = true;
                        dispatchCopy(ev, MotionEvent.ACTION_CANCEL);
                    }
                    scrollTo(0, Math.max(0, Math.min(mMaxY, scrollY + Math.round(dy))));
                    return true;
                }
                if (mSelfScrolling) {
                    // hand the rest of the drag to the children as a new gesture
                    mSelfScrolling = false;
                    dispatchCopy(ev, MotionEvent.ACTION_DOWN);
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean selfScrolling = mSelfScrolling;
                if (selfScrolling && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mMaxY);
                        postInvalidate();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                mSelfScrolling = false;
                if (selfScrolling) {
                    // the children were already sent a cancel
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void dispatchCopy(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }
}
