/*
 * Stand-in for the Baidu map SDK's MarkerOptions (not served by any registry): describes a
 * marker; BaiduMap.addOverlay turns it into a Marker. Nothing is drawn, so only the position is
 * kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(position);
    }
}
