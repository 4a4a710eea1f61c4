/*
 * Small stand-in for outside code that no registry serves, written from its callers
 * (service.GpsTracker's location history): the great-circle distance between two points.
 */
package com.gps.geo.track;

public class GeoMath
{
    /** Mean Earth radius in metres. */
    private static final double EARTH_RADIUS_M = 6371008.8;

    /**
     * Great-circle distance in metres (haversine formula on a sphere of the mean Earth radius).
     */
    public static double distance(GeoPoint from, GeoPoint to)
    {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double sinLat = Math.sin(dLat / 2);
        double sinLon = Math.sin(dLon / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
