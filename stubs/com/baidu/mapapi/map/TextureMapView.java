/*
 * Stand-in for the Baidu map SDK's TextureMapView (not served by any registry): the same as the
 * stand-in MapView, which draws nothing but holds one long-lived BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws no zoom controls, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }
}
