/*
 * Adapts the platform sensor callback to a PressureSensor. Every new reading is passed straight to
 * it, and accuracy changes are dropped.
 */
package com.valnovia.netgps.service.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.valnovia.netgps.service.PressureSensor;

public class ForwardingSensorListener implements SensorEventListener
{
    /**
     * Set once in the constructor. A null delegate would throw on the first reading.
     */
    PressureSensor delegate;

    public ForwardingSensorListener(PressureSensor delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        delegate.onSensorChanged(event);
    }
}
