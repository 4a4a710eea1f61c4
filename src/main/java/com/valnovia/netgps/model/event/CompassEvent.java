package com.valnovia.netgps.model.event;

import android.os.Bundle;

/**
 * UI event: the compass data (msgType 1) Bundle that the service sent.
 */
public class CompassEvent {
    public final Bundle bundle;

    public CompassEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
