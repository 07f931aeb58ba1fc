package com.aldelin.volunteer.hexi.util;

/**
 * Great-circle distance between two points.
 */
public class RangeUtil {

    /** Equatorial radius of the earth, in metres. */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Distance in metres (haversine); longitude comes before latitude for each point.
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat1 - radLat2;
        double dLon = Math.toRadians(lon1) - Math.toRadians(lon2);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
