/*
 * Adapts Android's LocationListener callbacks to a GpsProvider, which is fixed at construction and
 * receives the same Location object each callback delivers.
 */
package com.valnovia.netgps.service.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valnovia.netgps.service.GpsProvider;

/**
 * Hands each location fix to the GpsProvider; status and provider changes are ignored.
 */
public class LocationUpdateListener implements LocationListener
{
    GpsProvider delegate;

    public LocationUpdateListener(GpsProvider delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Runs on the looper this listener was registered with, so the provider's handler runs
        // there too.
        delegate.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
