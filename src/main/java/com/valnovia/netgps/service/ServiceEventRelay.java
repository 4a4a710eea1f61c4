/*
 * Subscribes to the default EventBus and turns compass, pressure, location, satellite, licensing
 * and server-state events into Bundles tagged with an integer "msgType" (1, 2, 3, 4, 100 and 5
 * respectively). Each Bundle is passed to ServiceMain.broadcastToClients. The sensor, location and
 * satellite handlers ignore the event payload and read current values from the
 * LocationController's GpsTracker, returning without sending anything when either is null. Nothing
 * is relayed until start registers the relay, and stop unregisters it.
 */
package com.valnovia.netgps.service;

import android.os.Bundle;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.licensing.LicenseChecker;
import com.valnovia.netgps.service.server.ServerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServiceEventRelay {

  private final ServiceMain serviceMain;
  private Logger logger;
  public final String className = getClass().getName();

  public ServiceEventRelay(ServiceMain sm) {
    this.serviceMain = sm;
  }

  public void start() {
    logger = serviceMain.getLogger();
    // EventBus throws if the same subscriber registers twice, so this check makes repeated start
    // calls harmless; stop guards its unregister the same way.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  public void stop() {
    if (EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().unregister(this);
  }


  @Subscribe
  public void onEventCompass(CompassSensor.CompassEvent e) {
    LocationController lc = serviceMain.getLocationController();
    if (lc == null) return;
    GpsTracker gpsTracker = lc.getTracker();
    if (gpsTracker == null) return;
    Bundle b = new Bundle();
    b.putInt("msgType", 1);
    // A key is added only when the tracker has that value, so clients should read a missing key as
    // "unknown" rather than zero.
    if (gpsTracker.hasMagneticHeading()) b.putFloat("m_compass_hdg", gpsTracker.getMagneticHeading());
    if (gpsTracker.hasHeading()) b.putFloat("m_compass_hdt", gpsTracker.getTrueHeading());
    if (gpsTracker.hasDeclination()) b.putFloat("m_compass_dev", gpsTracker.getDeclination());
    if (gpsTracker.hasBearing()) b.putFloat("m_compass_bear", gpsTracker.getBearing());
    if (gpsTracker.hasCompassAccuracy()) b.putInt("m_compass_acc", gpsTracker.getCompassAccuracy());
    serviceMain.broadcastToClients(b);
  }

  @Subscribe
  public void onEventLicensingManager(LicenseChecker.LicenseStatusEvent e) {
    Bundle b = new Bundle();
    b.putInt("msgType", 100);
    // The license data is nested under one key instead of being merged into the top-level bundle.
    if (e.data != null) b.putBundle("m_lic_ebundle", e.data);
    serviceMain.broadcastToClients(b);
  }

  @Subscribe
  public void onEventLocation(GpsProvider.LocationEvent e) {
    LocationController lc = serviceMain.getLocationController();
    if (lc == null) return;
    GpsTracker gpsTracker = lc.getTracker();
    if (gpsTracker == null) return;
    Bundle b = new Bundle();
    b.putInt("msgType", 3);
    // Without a fix, clients still receive a message, but it holds only msgType 3.
    if (gpsTracker.hasLocation()) {
      if (gpsTracker.hasLocation()) {
        b.putDouble("m_loc_lat", gpsTracker.getLatitude());
        b.putDouble("m_loc_long", gpsTracker.getLongitude());
      }
      if (gpsTracker.hasAltitude()) b.putDouble("m_loc_alt", gpsTracker.getAltitude());
      if (gpsTracker.hasAccuracy()) b.putFloat("m_loc_accur", gpsTracker.getAccuracy());
      if (gpsTracker.hasSpeed()) b.putFloat("m_loc_spd", gpsTracker.getSpeed());
      // Preference value 1 sends the computed DOP array and 0 (also used when the preference is
      // unset) sends the reported one. Any other value matches neither case, so "m_loc_dopa" is
      // left out.
      switch (serviceMain.getLocalStore().getInt("prefs_global_settings_dop_mode", 0)) {
        case 1:
          b.putDoubleArray("m_loc_dopa", gpsTracker.getComputedDop());
          break;
        case 0:
          b.putDoubleArray("m_loc_dopa", gpsTracker.getReportedDop());
      }
    }
    serviceMain.broadcastToClients(b);
  }

  @Subscribe
  public void onEventNetworkServerStatus(ServerManager.ServerStateEvent e) {
    // The event's own bundle is reused and has msgType written into it, so the event's data is
    // changed in place rather than copied.
    Bundle b = e.data;
    b.putInt("msgType", 5);
    serviceMain.broadcastToClients(b);
  }

  @Subscribe
  public void onEventPressure(PressureSensor.PressureEvent e) {
    LocationController lc = serviceMain.getLocationController();
    if (lc == null) return;
    GpsTracker gpsTracker = lc.getTracker();
    if (gpsTracker == null) return;
    Bundle b = new Bundle();
    b.putInt("msgType", 2);
    if (gpsTracker.hasPressure()) b.putFloat("m_press", gpsTracker.getPressure());
    serviceMain.broadcastToClients(b);
  }

  @Subscribe
  public void onEventSatellite(GpsProvider.GnssStatusEvent e) {
    LocationController lc = serviceMain.getLocationController();
    if (lc == null) return;
    GpsTracker gpsTracker = lc.getTracker();
    if (gpsTracker == null) return;
    Bundle b = new Bundle();
    b.putInt("msgType", 4);
    // The whole satellite list goes under one key, and each element is parceled on its own.
    b.putParcelableArrayList("m_loc_sat", gpsTracker.getSatellites());
    serviceMain.broadcastToClients(b);
  }
}
