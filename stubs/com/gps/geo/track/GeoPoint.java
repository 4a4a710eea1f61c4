/*
 * Small stand-in for outside code that no registry serves, written from its callers
 * (service.GpsTracker's location history): a point with latitude, longitude and time.
 */
package com.gps.geo.track;

public class GeoPoint
{
    /** Degrees. */
    public double latitude;
    /** Degrees. */
    public double longitude;
    /** Milliseconds since the epoch, as Location.getTime(). */
    public long time;

    public GeoPoint(double latitude, double longitude, long time)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }
}
