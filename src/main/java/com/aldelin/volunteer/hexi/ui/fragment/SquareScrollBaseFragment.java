/*
 * Base class for list-page fragments that sit under a shared header: each list gets a white
 * placeholder header whose top padding reserves space for that header. It saves the list's scroll
 * position and passes scroll events on to mScrollTabHolder. newInstance builds a subclass by
 * reflection and stores its page position. onCreate registers with EventDispatchManager and
 * onDestroy unregisters. An EventResetScrollFragmentTop with a positive top calls
 * resetPlaceHolderViewTop, which re-adds the header and then calls the subclass's setAdapter
 * before attaching the scroll listener. adjustScroll and resumScroll use the saved position to
 * line this list up with the header.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelin.mobilelibrary.event.EventDispatchManager;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.eventbus.EventResetScrollFragmentTop;
import com.aldelin.volunteer.hexi.widget.ScrollTabHolderFragment;

import java.lang.reflect.Constructor;

public abstract class SquareScrollBaseFragment extends ScrollTabHolderFragment
        implements View.OnClickListener {


    /**
     * Bundle key that newInstance writes and onCreate reads back into mPosition.
     */
    public static final String ARG_POSITION = "position";
    private ListView mListView;
    private int mPosition;
    protected String clueId;
    /**
     * This field and top hold the last position recorded by OnScroll; adjustScroll passes them to
     * setSelectionFromTop.
     */
    int firstVisibleIndex = 0;
    int top = 0;
    /**
     * Inflated once and reused; its top padding is the height last passed to
     * resetPlaceHolderViewTop.
     */
    public View placeHolderView;
    int headerTranslationY = 0;

    /**
     * clazz needs a public no-argument constructor and must be a Fragment. Any failure, such as a
     * missing constructor or a failed cast, is printed and null is returned. Example:
     * newInstance(2, X.class) returns an X whose arguments hold position=2 and no clue_id.
     */
    public static Fragment newInstance(int position, Class<?> clazz) {
        Fragment f = null;
        try {
            Constructor<?> constructor = clazz.getConstructor();
            f = (Fragment) constructor.newInstance();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventDispatchManager.instance().register(this);
        mPosition = getArguments().getInt(ARG_POSITION);
        // newInstance never sets clue_id, so clueId stays null unless the caller put it into the
        // arguments.
        clueId = getArguments().getString("clue_id");
    }

    @Override
    public void onClick(View v) {

    }

    public int getCurrPosition() {
        return mPosition;
    }

    /**
     * Does nothing while the subclass's getListView returns null. A later call with a new height
     * removes and re-adds the same placeholder view, so the list never holds two copies.
     */
    public void resetPlaceHolderViewTop(int height) {
        mListView = getListView();
        if (mListView != null) {

            if (placeHolderView == null)
                placeHolderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_placeholder, mListView, false);
            // The old placement is removed first, also when the header has no parent yet (not laid
            // out) or any more (scrolled off screen); removing a header the list lacks does nothing.
            mListView.removeHeaderView(placeHolderView);
            placeHolderView.setBackgroundColor(Color.WHITE);
            // Top padding creates the reserved gap: with height 300, the list's first 300 px are
            // blank white above the first row.
            placeHolderView.setPadding(0, height, 0, 0);
            // Some platform versions refuse a header once an adapter is set; that exception is
            // logged here instead of ending the method.
            try {
                mListView.addHeaderView(placeHolderView);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d("resetPlaceHolderViewTop", getClass().getName() + ":e=" + e.getLocalizedMessage());
            }
            // The adapter is set after the header is added, so the placeholder comes before all
            // adapter rows.
            setAdapter();
            setListViewScroll();
        }
    }

    private void setListViewScroll() {
        if (mListView != null) {
            mListView.setOnScrollListener(new OnScroll());
            // Below Honeycomb every touch sends a zero-valued scroll to the holder. Returning
            // false leaves the touch to the list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Setting the normal touch listener for under-3.x devices
                mListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (null != mScrollTabHolder) {
                            mScrollTabHolder.onScroll(mListView, 0, 0, 0, mPosition);
                        }
                        return false;
                    }

                });
            }
        }
    }


    /**
     * 设置adapter
     */
    protected abstract void setAdapter();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    public void onScroll4Keyboard(int headerScrollY, int containerScrollY, boolean top) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onDestroy() {
        EventDispatchManager.instance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With hidePlaceHolder set and an empty adapter, only the holder's resumScroll runs. Otherwise
     * the saved position is restored when scrollHeight is non-zero or the placeholder is still the
     * first visible row.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean hidePlaceHolder) {
        if (mListView == null)
            return;
        if (hidePlaceHolder) {
            ListAdapter mListAdapter = mListView.getAdapter();
            if (mListAdapter != null && mListAdapter.isEmpty()) {
                if (mScrollTabHolder != null)
                    mScrollTabHolder.resumScroll();
                return;
            }
        }
        if (scrollHeight != 0 || mListView.getFirstVisiblePosition() < 1) {//如果可以滑动
            mListView.setSelectionFromTop(firstVisibleIndex, top);
        }

    }

    @Override
    public void resumScroll() {
        if (mListView != null) {
            // When the placeholder is the only header it is position 0, so position 1 at offset 0
            // puts the first real row at the list top.
            mListView.setSelectionFromTop(1, 0);
        }
    }

    /**
     * Scrolls this list past the placeholder and then asks the holder to do the same.
     */
    public void resumMyScroll() {
        resumScroll();
        if (mScrollTabHolder != null)
            mScrollTabHolder.resumScroll();
    }

    protected abstract ListView getListView();

    public void onEventMainThread(EventResetScrollFragmentTop event) {
        // A top of zero or below is ignored.
        if (event != null && event.top > 0)
            resetPlaceHolderViewTop(event.top);
    }

    public class OnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The first child's top is zero or negative when it is partly scrolled off. Example:
            // row 3 first with 40 px hidden gives index 3 and top -40, and setSelectionFromTop(3,
            // -40) later returns to exactly that spot.
            firstVisibleIndex = firstVisibleItem;
            final View v = view.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

        }

    }
}
