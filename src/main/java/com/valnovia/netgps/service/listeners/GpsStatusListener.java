/*
 * Forwards only the legacy satellite-status event to a GpsProvider. No status data goes with it,
 * and start, stop and first-fix events are dropped.
 */
package com.valnovia.netgps.service.listeners;

import android.location.GpsStatus;

import com.valnovia.netgps.service.GpsProvider;

public class GpsStatusListener implements GpsStatus.Listener
{
    GpsProvider delegate;

    public GpsStatusListener(GpsProvider delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
        {
            delegate.onLegacyGpsStatus();
        }
    }
}
