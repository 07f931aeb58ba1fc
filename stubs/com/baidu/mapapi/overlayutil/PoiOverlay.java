/*
 * Stand-in for the overlayutil PoiOverlay that apps copy from the Baidu map SDK's samples (not
 * served by any registry): puts one marker per POI of a search result on the map; a click on
 * marker i calls onPoiClick(i).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private PoiResult poiResult;
    private final List<Overlay> markers = new ArrayList<Overlay>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    /** One marker, titled with the POI's name, per POI of the result. */
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (poiResult != null && poiResult.getAllPoi() != null) {
            for (PoiInfo poi : poiResult.getAllPoi()) {
                options.add(new MarkerOptions().position(poi.location).title(poi.name));
            }
        }
        return options;
    }

    public void addToMap() {
        removeFromMap();
        for (OverlayOptions option : getOverlayOptions()) {
            markers.add(baiduMap.addOverlay(option));
        }
    }

    public void removeFromMap() {
        for (Overlay marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** Centres the map on the middle of the POIs' bounding box; the zoom stays. */
    public void zoomToSpan() {
        if (markers.isEmpty()) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (Overlay marker : markers) {
            LatLng p = ((Marker) marker).getPosition();
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((south + north) / 2, (west + east) / 2)));
    }

    /** Called when the marker of POI index is clicked; returns whether the click was handled. */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
