/*
 * Starts and binds ServiceMain, registers one static callback stub that turns each service message
 * into an EventBus event chosen by its msgType, and reports the connection to its listener. The
 * activity and the Status and Settings pages each own a connector, so a static count of
 * connections decides when the shared callback is unregistered. Only the disconnect that brings
 * that count to zero unregisters it. The bound flag makes repeated bind or unbind calls return
 * early.
 */
package com.valnovia.netgps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.event.CompassEvent;
import com.valnovia.netgps.model.event.LicensingEvent;
import com.valnovia.netgps.model.event.LocationEvent;
import com.valnovia.netgps.model.event.SatelliteEvent;
import com.valnovia.netgps.model.event.ServerStatusEvent;
import com.valnovia.netgps.service.ServiceMain;

import org.greenrobot.eventbus.EventBus;

/**
 * The UI's link to ServiceMain: starts it (its setup runs in onStartCommand), binds it and hands
 * RemoteService to the listener. One callback serves every page, so each service message is posted
 * on the UI's bus once.
 */
public class ServiceConnector implements ServiceConnection {
    public final String className = getClass().getName();

    /**
     * Static, so every connector registers the same binder object; message types 1, 3, 4, 5 and
     * 100 become events, and any other msgType is dropped.
     */
    private static final IRemoteServiceEvents.Stub events = new IRemoteServiceEvents.Stub() {
        @Override
        public void onData(Bundle data) {
            EventBus bus = EventBus.getDefault();
            switch (data.getInt("msgType")) {
                case 1:
                    bus.post(new CompassEvent(data));
                    break;
                case 3:
                    bus.post(new LocationEvent(data));
                    break;
                case 4:
                    bus.post(new SatelliteEvent(data));
                    break;
                case 5:
                    bus.post(new ServerStatusEvent(data));
                    break;
                case 100:
                    bus.post(new LicensingEvent(data));
                    break;
            }
        }
    };
    /**
     * Number of connectors whose registration succeeded; shared by all instances.
     */
    private static int connected = 0;

    private final Logger log;
    private final ServiceListener listener;
    private final Context context;
    private RemoteService service;
    private boolean bound = false;

    public ServiceConnector(Logger log, ServiceListener listener, Context context) {
        this.log = log;
        this.listener = listener;
        this.context = context;
    }

    public void bind() {
        if (bound) return;
        Intent intent = new Intent(context, ServiceMain.class);
        // Started before binding so the service outlives this binding and its onStartCommand setup
        // runs.
        context.startService(intent);
        // Holds bindService's result; if it is false, unbind does nothing and a later bind tries
        // again.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (!bound) return;
        // Cleared first, so a second unbind returns at once.
        bound = false;
        // Only a live connection is counted down here; onServiceDisconnected has already lowered
        // the count for a lost one.
        if (service != null) disconnect();
        context.unbindService(this);
    }

    // The shared callback stays registered while any page is connected.
    private void disconnect() {
        try {
            // Example: activity plus two pages connected gives 3; disconnects take it to 2, then
            // 1, and only the third unregisters the callback.
            if (--connected == 0) service.unregisterCallback(events);
        } catch (RemoteException e) {
            log.log(className, 3, e);
        }
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = RemoteService.Stub.asInterface(binder);
        try {
            service.registerCallback(events);
            // Counted only when registration succeeds; on a RemoteException the listener still
            // gets the service.
            connected++;
        } catch (RemoteException e) {
            log.log(className, 3, e);
        }
        listener.onServiceConnected();
        // The listener receives the same service object right after onServiceConnected.
        listener.onLicenseReady(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        // Math.max stops the count from going below zero.
        connected = Math.max(0, connected - 1);
        listener.onServiceLost();
    }

    public interface ServiceListener {
        void onServiceConnected();

        void onLicenseReady(RemoteService service);

        void onServiceLost();
    }
}
