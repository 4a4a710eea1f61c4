/*
 * Connects a LocationController's GpsTracker to Android's LocationManager. start registers a
 * satellite-status listener, GPS location updates and an NMEA listener, then requests XTRA and
 * time injection and seeds the tracker with the last known GPS fix. The listener objects call back
 * into onGnssStatusChanged or onLegacyGpsStatus, onLocationChanged and onNmeaSentence, which
 * update the tracker and post GnssStatusEvent or LocationEvent on the EventBus. API level 24
 * decides between the GnssStatus callback and the older GpsStatus listener, and the same test
 * decides which listener stopUpdates removes. stopUpdates detaches everything but keeps the
 * listener objects; stop also drops them and resets the parser.
 */
package com.valnovia.netgps.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.listeners.GnssCallback;
import com.valnovia.netgps.service.listeners.GpsStatusListener;
import com.valnovia.netgps.service.listeners.LocationUpdateListener;
import com.valnovia.netgps.service.listeners.NmeaListener;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("MissingPermission")
public class GpsProvider {

    public final String tag = getClass().getName();

    public static class GnssStatusEvent extends EventBundle {
    }

    public static class LocationEvent extends EventBundle {
    }

    private Logger logger;
    private Context context;
    private final LocationController owner;
    private LocationManager locationManager;
    /**
     * Created at the end of start, so NMEA sentences delivered before then are dropped by
     * onNmeaSentence.
     */
    private NmeaParser nmeaParser;
    private GpsStatusListener legacyGpsListener;
    private GnssCallback gnssCallback;
    private NmeaListener nmeaListener;
    private LocationUpdateListener locationListener;

    GpsProvider(LocationController locationController) {
        logger = locationController.getLogger();
        context = locationController.getContext();
        owner = locationController;
    }

    private void postGnssEvent() {
        EventBus.getDefault().post(new GnssStatusEvent());
    }

    private void postLocationEvent() {
        EventBus.getDefault().post(new LocationEvent());
    }

    /**
     * Updates are removed first because stopUpdates needs the listener references that are cleared
     * afterwards; the next start then builds fresh listener objects.
     */
    public void stop() {
        stopUpdates();
        if (Build.VERSION.SDK_INT < 24) {
            if (legacyGpsListener != null) legacyGpsListener = null;
        } else {
            if (gnssCallback != null) gnssCallback = null;
        }
        if (locationListener != null) locationListener = null;
        if (nmeaListener != null) nmeaListener = null;
        if (nmeaParser != null) nmeaParser.reset();
    }

    /**
     * Only reached on API 24 and above, where start registers the GnssStatus callback.
     */
    @TargetApi(24)
    public void onGnssStatusChanged(GnssStatus status) {
        final GpsTracker f = owner.getTracker();
        if (f == null) return;
        f.updateFromGnssStatus(status);
        postGnssEvent();
    }

    public void onLocationChanged(Location location) {
        final GpsTracker f = owner.getTracker();
        if (f == null) return;
        f.onLocation(location);
        postLocationEvent();
    }

    public void onNmeaSentence(String nmea) {
        if (nmeaParser != null) nmeaParser.parseSentence(owner.getTracker(), nmea);
    }

    /**
     * Depends on locationManager, which start assigns before it registers this listener. Passing
     * null to getGpsStatus makes LocationManager allocate a new GpsStatus on each call.
     */
    public void onLegacyGpsStatus() {
        final GpsTracker f = owner.getTracker();
        if (f == null) return;
        f.updateFromGpsStatus(locationManager.getGpsStatus(null));
        postGnssEvent();
    }

    /**
     * A missing fine-location permission is only logged here. Each later call that needs it
     * catches SecurityException and logs instead of aborting, so the remaining steps still run.
     */
    public boolean start() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Verify that all required location data permissions have been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logger.log(tag, 4, "!ACCESS_FINE_LOCATION");
        }
        if (Build.VERSION.SDK_INT < 24) {
            if (legacyGpsListener == null) legacyGpsListener = new GpsStatusListener(this);
            if (!locationManager.addGpsStatusListener(legacyGpsListener)) {
                logger.log(tag, 2, "addGpsStatusListener(listenerGpsStatus) failed");
            }
        } else {
            if (gnssCallback == null) gnssCallback = new GnssCallback(this);
            try {
                if (locationManager.registerGnssStatusCallback(gnssCallback)) {
                    logger.log(tag, 2, "registerGnssStatusCallback(listenerGnssStatus)");
                }
            } catch (Exception e) {
                logger.log(tag, 3, e);
            }
        }
        if (locationListener == null) locationListener = new LocationUpdateListener(this);
        try {
            // A minimum time and distance of zero ask for every fix the GPS provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException e) {
            logger.log(tag, 4, "!ACCESS_FINE_LOCATION");
        }
        if (nmeaListener == null) nmeaListener = new NmeaListener(this);
        try {
            // NmeaListener serves as both kinds of NMEA listener; below API 24 the cast selects
            // the older GpsStatus.NmeaListener overload.
            if (Build.VERSION.SDK_INT < 24 ? !locationManager.addNmeaListener((GpsStatus.NmeaListener) nmeaListener)
                    : !locationManager.addNmeaListener(nmeaListener, null)) {
                logger.log(tag, 2, "addNmeaListener(listenerNmea)");
            }
        } catch (SecurityException e) {
            logger.log(tag, 4, "!ACCESS_FINE_LOCATION");
        }

        //seed xtra and time
        logger.log(tag, 4, "Injecting GNSS XTRA and TIME");
        try {
            // Each command's result is checked on its own, so a failed XTRA injection does not
            // prevent the time injection.
            if (!locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null)) {
                logger.log(tag, 3, "force_xtra_injection failed");
            }
            if (!locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null)) {
                logger.log(tag, 3, "force_time_injection failed");
            }
        } catch (SecurityException e) {
            logger.log(tag, 4, "!ACCESS_FINE_LOCATION");
        }

        try {
            // Seeding the tracker with the cached fix gives it a position before the first live
            // update arrives.
            Location lastLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLoc != null) {
                final GpsTracker f = owner.getTracker();
                if (f != null) f.onLocation(lastLoc);
            }
        } catch (SecurityException e) {
            logger.log(tag, 4, "!ACCESS_FINE_LOCATION");
        }

        nmeaParser = new NmeaParser(this);

        return false;
    }


    /**
     * Does nothing before the first start. The casts select the removeNmeaListener overload that
     * matches the one start used for the same API level.
     */
    public void stopUpdates() {
        if (locationManager == null) return;
        if (Build.VERSION.SDK_INT < 24) {
            if (legacyGpsListener != null)
                locationManager.removeGpsStatusListener(legacyGpsListener);
            if (nmeaListener != null) locationManager.removeNmeaListener((GpsStatus.NmeaListener) nmeaListener);
        } else {
            if (gnssCallback != null)
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            if (nmeaListener != null) locationManager.removeNmeaListener((OnNmeaMessageListener) nmeaListener);
        }
        if (locationListener != null) locationManager.removeUpdates(locationListener);
    }
}
