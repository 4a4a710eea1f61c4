/*
 * Registers for the device's barometric pressure sensor and writes each reading into the
 * GpsTracker held by the service's LocationController, then posts a PressureEvent on the EventBus.
 * start returns false when the device has no pressure sensor. Readings are dropped while there is
 * no controller or tracker.
 */
package com.valnovia.netgps.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.listeners.ForwardingSensorListener;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"WeakerAccess", "deprecation"})
public class PressureSensor {

    public final String tag = getClass().getName();

    public static class PressureEvent extends EventBundle {
    }

    private Logger logger;
    private Context context;
    ServiceMain service;

    ForwardingSensorListener listener;
    private SensorManager sensorManager;

    private boolean registered = false;

    PressureSensor(ServiceMain serviceMain) {
        logger = serviceMain.getLogger();
        context = serviceMain.getContext();
        service = serviceMain;
    }

    private void postEvent() {
        EventBus.getDefault().post(new PressureEvent());
    }


    public void stop() {
        unregisterListener();
        listener = null;
    }

    public void onSensorChanged(SensorEvent event) {
        final LocationController lc = service.getLocationController();
        final GpsTracker f = lc == null ? null : lc.getTracker();
        if (f == null) return;

        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // The raw value is divided by 1000 before it is stored, so a reading of 1013.25
            // becomes about 1.013.
            f.setPressure(event.values[0] / 1000f);
            postEvent();
        }

    }

    // Uses SENSOR_DELAY_NORMAL rather than the fastest rate the compass uses. The listener and
    // sensor manager are created once and reused by later starts.
    public boolean start() {
        if (listener == null) listener = new ForwardingSensorListener(this);
        if (sensorManager == null)
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null) {
            return false;
        }
        return registered = sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Keeps the listener so start can register it again; only stop clears it.
    public void unregisterListener() {
        if (listener == null || sensorManager == null) return;
        sensorManager.unregisterListener(listener);
    }
}
