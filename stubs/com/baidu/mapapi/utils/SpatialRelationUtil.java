/*
 * Stand-in for the Baidu map SDK's SpatialRelationUtil (not served by any registry): tells whether
 * a point lies in a circle, by the great-circle (haversine) distance from the centre.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class SpatialRelationUtil {

    private static final double EARTH_RADIUS = 6371008.8; // metres

    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        double lat1 = Math.toRadians(center.latitude);
        double lat2 = Math.toRadians(point.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(point.longitude - center.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double distance = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
        return distance <= radius;
    }
}
