/*
 * Picks one compass source at start, registers a shared SensorListener for it, and forwards
 * matching readings to the GpsTracker held by the service's LocationController. After each
 * accepted reading it posts a CompassEvent on the EventBus. start tries the rotation vector first,
 * then the geomagnetic rotation vector, then the magnetometer with the accelerometer, and records
 * the winner in sensorMode; onSensorChanged ignores readings from any other sensor type.
 * unregisterListeners pauses delivery but keeps the listener for the next start, while stop also
 * discards it. Readings and accuracy changes are ignored while the controller has no tracker.
 */
package com.valnovia.netgps.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.listeners.SensorListener;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"WeakerAccess", "deprecation"})
public class CompassSensor {

    public final String tag = getClass().getName();
    // Created lazily in start and passed to every registration, so unregisterListeners can remove
    // all of them with one call; only stop sets it back to null.
    SensorListener listener;

    public static class CompassEvent extends EventBundle {
    }

    private Logger logger;
    private Context context;
    // Obtained on the first start and kept for later starts.
    SensorManager sensorManager;

    private ServiceMain service;

    private long lastEventTime;

    // 1 rotation vector, 2 geomagnetic rotation vector, 3 magnetic field with accelerometer
    private int sensorMode;

    private boolean active = false;

    CompassSensor(ServiceMain serviceMain) {
        logger = serviceMain.getLogger();
        context = serviceMain.getContext();
        service = serviceMain;
    }

    // The event carries no data; subscribers read the updated values from the tracker.
    private void postEvent() {
        EventBus.getDefault().post(new CompassEvent());
    }

    // Both sensors must exist before either is registered. ok is true when at least one of the two
    // registrations succeeds; only when both fail are the two unregistered and false returned.
    private boolean registerMagneticPair() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null
                || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) return false;
        boolean ok = false;
        ok |= sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
        ok |= sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        if (!ok) {
            sensorManager.unregisterListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
            sensorManager.unregisterListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        return ok;
    }

    private boolean registerGeomagneticRotation() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) == null) return false;
        return sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    private boolean registerRotationVector() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) return false;
        return sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop() {
        unregisterListeners();
        listener = null;
    }

    // The accuracy is stored on the tracker whatever sensorMode is.
    public void onAccuracyChanged(int accuracy) {
        final GpsTracker f = service.getLocationController().getTracker();
        if (f == null) return;
        f.setCompassAccuracy(accuracy);
    }

    public void onSensorChanged(SensorEvent event) {
        final GpsTracker fix = service.getLocationController().getTracker();
        if (fix == null) return;

        // Filters by sensorMode: modes 1 and 2 accept only the two rotation-vector types, and mode
        // 3 accepts only accelerometer and magnetic readings, each of which updates its own half
        // of the pair on the tracker. For example, a magnetic-field event that arrives while
        // sensorMode is 1 is ignored.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR || event.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
            if (sensorMode == 1 || sensorMode == 2) {
                fix.setRotationVector(event.values);
                lastEventTime = System.currentTimeMillis();
                postEvent();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (sensorMode == 3) {
                fix.setAccelerometerValues(event.values);
                lastEventTime = System.currentTimeMillis();
                postEvent();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (sensorMode == 3) {
                fix.setMagneticValues(event.values);
                lastEventTime = System.currentTimeMillis();
                postEvent();
            }
        }
    }


    // The first registration that succeeds wins and the later ones are not tried, so a device with
    // a rotation vector sensor never uses the magnetic pair. Returns false and leaves active false
    // when no source can be registered.
    public boolean start() {
        if (listener == null) listener = new SensorListener(this);
        if (sensorManager == null) sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (registerRotationVector()) {
            sensorMode = 1;
            logger.log(tag, 3, "Compass " + "TYPE_ROTATION_VECTOR");
        } else if (registerGeomagneticRotation()) {
            sensorMode = 2;
            logger.log(tag, 3, "Compass " + "TYPE_GEOMAGNETIC_ROTATION_VECTOR");
        } else if (registerMagneticPair()) {
            sensorMode = 3;
            logger.log(tag, 3, "Compass " + "TYPE_MAGNETIC_FIELD & TYPE_ACCELEROMETER");
        } else {
            logger.log(tag, 3, "Compass not available");
            active = false;
            return false;
        }
        active = true;
        return true;
    }

    // Removes the listener from every sensor it was registered for but keeps the object, so a
    // later start reuses it; does nothing before the first start.
    public void unregisterListeners() {
        if (listener == null || sensorManager == null) return;
        sensorManager.unregisterListener(listener);
    }
}
