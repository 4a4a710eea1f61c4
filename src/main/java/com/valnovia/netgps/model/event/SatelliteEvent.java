package com.valnovia.netgps.model.event;

import android.os.Bundle;

/**
 * UI event: the satellite status (msgType 4) Bundle that the service sent.
 */
public class SatelliteEvent {
    public final Bundle bundle;

    public SatelliteEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
