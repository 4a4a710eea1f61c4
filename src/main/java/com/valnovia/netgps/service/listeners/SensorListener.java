/*
 * Bridges platform sensor callbacks to a CompassSensor, forwarding both new readings and accuracy
 * changes. The accuracy value is kept while the Sensor argument is dropped.
 */
package com.valnovia.netgps.service.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.valnovia.netgps.service.CompassSensor;

public class SensorListener implements SensorEventListener
{
    CompassSensor delegate;

    public SensorListener(CompassSensor delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        delegate.onAccuracyChanged(accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        delegate.onSensorChanged(event);
    }
}
