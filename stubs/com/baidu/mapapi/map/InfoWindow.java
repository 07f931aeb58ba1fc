/*
 * Stand-in for the Baidu map SDK's InfoWindow (not served by any registry): a view meant to float
 * above a point. It is not drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
