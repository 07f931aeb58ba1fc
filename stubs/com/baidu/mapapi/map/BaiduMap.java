/*
 * Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): draws nothing, but keeps
 * what the app puts on the map (overlays with their extra info, the map status and zoom limits,
 * the my-location configuration, the listeners). Status changes apply at once and are reported to
 * the status-change listener. A test or run clicks a marker with clickMarker and lists the
 * overlays with getOverlays; a touch on the MapView goes to the touch listener.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    /** The map opens on Beijing at zoom 12, within zoom limits 3 to 21. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private float maxZoomLevel = 21;
    private float minZoomLevel = 3;

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfigeration;

    private OnMapStatusChangeListener onMapStatusChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapTouchListener onMapTouchListener;
    private OnMyLocationClickListener onMyLocationClickListener;

    BaiduMap() {
    }

    // ---- map status ----

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /** Nothing is drawn, so there is no animation: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom + update.zoomBy : update.zoom;
        MapStatus old = status;
        status = new MapStatus(target, clampZoom(zoom));
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChangeStart(old);
            onMapStatusChangeListener.onMapStatusChange(status);
            onMapStatusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoomLevel, Math.min(maxZoomLevel, zoom));
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoomLevel = max;
        minZoomLevel = min;
        status = new MapStatus(status.target, clampZoom(status.zoom));
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** The overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** Removes every overlay; the my-location layer stays. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /** Nothing is drawn, so the info window is not shown. */
    public void showInfoWindow(InfoWindow infoWindow) {
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** In FOLLOWING mode the map centre moves to the new fix. */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled && myLocationConfigeration != null
                && myLocationConfigeration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            changeStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfigeration = configuration;
    }

    // ---- listeners ----

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        onMyLocationClickListener = listener;
    }

    /**
     * Clicks a marker, as a tap on its icon would: hands it to the marker-click listener and
     * returns the listener's answer (false with no listener).
     */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** Called by MapView and TextureMapView with each touch on the map. */
    void touch(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }
}
