/*
 * Relays each satellite status update from the platform GNSS callback to a GpsProvider, passing
 * the GnssStatus object through unchanged.
 */
package com.valnovia.netgps.service.listeners;

import android.location.GnssStatus;

import com.valnovia.netgps.service.GpsProvider;

public class GnssCallback extends GnssStatus.Callback
{
    GpsProvider delegate;

    public GnssCallback(GpsProvider delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status)
    {
        delegate.onGnssStatusChanged(status);
    }
}
