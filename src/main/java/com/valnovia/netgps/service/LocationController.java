/*
 * Owns the GpsTracker and the GpsProvider that feeds it, and starts and stops location updates for
 * the service. The tracker is created on the first start and kept, so its data survives both
 * stopProvider and stop. stopProvider only detaches updates, while stop also discards the provider
 * so the next start builds a new one.
 */
package com.valnovia.netgps.service;

import android.content.Context;

import com.valnovia.netgps.model.Logger;

public class LocationController {

    public final String tag = getClass().getName();

    private Logger logger;
    private Context context;

    private GpsProvider gpsProvider;
    private GpsTracker tracker;

    /**
     * Turns repeated start or stopProvider calls into no-ops.
     */
    private boolean running;

    public LocationController(ServiceMain serviceMain) {
        logger = serviceMain.getLogger();
        context = serviceMain.getContext();
    }

    public void stop() {
        stopProvider();
        if (gpsProvider != null) {
            gpsProvider.stop();
            gpsProvider = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public GpsTracker getTracker() {
        return tracker;
    }

    public Logger getLogger() {
        return logger;
    }

    public void start() {
        if (running) return;
        running = true;
        if (tracker == null) tracker = new GpsTracker(logger);
        if (gpsProvider == null)gpsProvider = new GpsProvider(this);
        gpsProvider.start();
    }

    public void stopProvider() {
        if (!running) return;
        running = false;
        if (gpsProvider != null) gpsProvider.stopUpdates();
    }

}
