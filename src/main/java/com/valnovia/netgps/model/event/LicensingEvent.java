package com.valnovia.netgps.model.event;

import android.os.Bundle;

/**
 * UI event: the licensing state (msgType 100) Bundle that the service sent.
 */
public class LicensingEvent {
    public final Bundle bundle;

    public LicensingEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
