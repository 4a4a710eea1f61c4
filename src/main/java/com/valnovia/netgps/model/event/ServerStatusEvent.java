package com.valnovia.netgps.model.event;

import android.os.Bundle;

/**
 * UI event: the server state (msgType 5) Bundle that the service sent.
 */
public class ServerStatusEvent {
    public final Bundle bundle;

    public ServerStatusEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
