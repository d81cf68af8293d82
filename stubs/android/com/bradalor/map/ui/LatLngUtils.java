// Stand-in for LatLngUtils of the maker's map library (com.bradalor.map, not served): great-circle
// distance between two GPS points by the haversine formula.
package com.bradalor.map.ui;

public class LatLngUtils {
    /** Mean Earth radius in metres (IUGG). */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Metres along the Earth's surface between (lat1, lng1) and (lat2, lng2), in degrees.
     */
    public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
        double sinHalfLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        double a = sinHalfLat * sinHalfLat
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sinHalfLng * sinHalfLng;
        // min() keeps rounding from pushing asin past 1 for antipodal points
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
