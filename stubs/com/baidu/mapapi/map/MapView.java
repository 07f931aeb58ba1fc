/*
 * Stand-in for the Baidu map SDK's MapView (not served by any registry): a ViewGroup that draws
 * nothing but holds one long-lived BaiduMap, which keeps what the app puts on the map. Touches on
 * the view go to the map's touch listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing is rendered, so pausing has nothing to stop. */
    public void onPause() {
    }

    /** Nothing is rendered, so resuming has nothing to restart. */
    public void onResume() {
    }

    /** Releases what the map holds. */
    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
