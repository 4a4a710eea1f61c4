/*
 * Implements both the legacy and the newer platform NMEA listener interfaces, so either
 * registration path works. Each sentence goes to a GpsProvider, and the timestamp is discarded.
 */
package com.valnovia.netgps.service.listeners;

import android.location.GpsStatus;
import android.location.OnNmeaMessageListener;

import com.valnovia.netgps.service.GpsProvider;

public class NmeaListener implements GpsStatus.NmeaListener, OnNmeaMessageListener
{
    GpsProvider delegate;

    public NmeaListener(GpsProvider delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea)
    {
        delegate.onNmeaSentence(nmea);
    }

    /**
     * The argument order is reversed from onNmeaReceived: the message comes first and the
     * timestamp second.
     */
    @Override
    public void onNmeaMessage(String message, long timestamp)
    {
        delegate.onNmeaSentence(message);
    }
}
