/*
 * Stand-in for the Baidu map SDK's GeoCoder (not served by any registry): answers a reverse
 * geocode, later on the main thread, through the listener, with the address a test or run has
 * set with setAddress for a point within 50 m of the one asked (the first such point set). With
 * none, the answer is RESULT_NOT_FOUND with a null location.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.SpatialRelationUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoCoder {

    private static final int MATCH_RADIUS = 50; // metres

    private static final Map<LatLng, String> sAddresses = new LinkedHashMap<LatLng, String>();

    /** Sets the address of the place around point. */
    public static void setAddress(LatLng point, String address) {
        sAddresses.put(point, address);
    }

    /** Forgets every address set. */
    public static void clearAddresses() {
        sAddresses.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = lookUp(option.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult lookUp(LatLng location) {
        for (Map.Entry<LatLng, String> entry : sAddresses.entrySet()) {
            if (SpatialRelationUtil.isCircleContainsPoint(entry.getKey(), MATCH_RADIUS, location)) {
                return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, location,
                        entry.getValue());
            }
        }
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
    }
}
