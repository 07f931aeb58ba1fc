/*
 * Stand-in for the Baidu map SDK's Marker (not served by any registry): a point on the map with
 * its icon, title and the extra-info Bundle the app attaches. It is not drawn; a test or run
 * clicks it through BaiduMap.clickMarker.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private LatLng position;
    private final BitmapDescriptor icon;
    private final int zIndex;
    private final String title;
    private final boolean draggable;
    private final boolean visible;
    private Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, String title, boolean draggable,
           boolean visible) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.title = title;
        this.draggable = draggable;
        this.visible = visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
