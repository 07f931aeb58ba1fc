/*
 * Stand-in for the Baidu map SDK's CircleOptions (not served by any registry): describes a
 * circle; BaiduMap.addOverlay turns it into a Circle. Nothing is drawn, so nothing is kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(int radius) {
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Circle();
    }
}
