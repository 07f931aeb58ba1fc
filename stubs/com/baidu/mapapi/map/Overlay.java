/*
 * Stand-in for the Baidu map SDK's Overlay (not served by any registry): something added to a
 * BaiduMap, kept in its overlay list until removed or the map is cleared.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The map this overlay is on, set by BaiduMap.addOverlay. */
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
