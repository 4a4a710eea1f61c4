package com.valnovia.netgps.model.event;

import android.os.Bundle;

/**
 * UI event: the location fix (msgType 3) Bundle that the service sent.
 */
public class LocationEvent {
    public final Bundle bundle;

    public LocationEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
