/*
 * Stops the servers ten minutes after clients connect while the app is unlicensed.
 * LicenseStatusEvents of type 1 or 2 refresh a cached licensed flag from the LicenseChecker.
 * ServerStateEvents with a non-empty client list, received while unlicensed, arm a single one-shot
 * timer. If the app is still unlicensed when the timer fires, the task stops every TCP server,
 * marks the local store expired and posts a type 100 LicenseStatusEvent. start must run before any
 * server event arrives, because it creates the timer and registers this object with EventBus.
 */
package com.valnovia.netgps.service.licensing;

import android.content.Context;
import android.os.Bundle;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.EventBundle;
import com.valnovia.netgps.service.ServiceMain;
import com.valnovia.netgps.service.server.ServerManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LicenseWatcher {
    public final String logTag = this.getClass().getName();
    private LicenseChecker licenseStatus;
    private ServiceMain service;
    private Logger logger;
    private Context context;
    /**
     * Volatile because it is written from EventBus handlers and read from the Timer thread. It
     * stays false until the first type 1 or 2 status event arrives.
     */
    private volatile boolean licensed = false;
    private Timer timer;
    /**
     * Keeps timers from stacking: it is set before scheduling and cleared only at the end of a run
     * that actually stopped the servers.
     */
    private volatile boolean timerScheduled = false;

    public LicenseWatcher(LicenseChecker licenseStatus) {
        this.licenseStatus = licenseStatus;
        this.logger = ServiceMain.getInstance().getLogger();
    }

    private void refreshLicensed() {
        // Uses the non-short-circuit OR, so both checker methods are always called. Either one
        // returning true counts as licensed.
        licensed = licenseStatus.isLicensed() | licenseStatus.isPurchased();
    }

    void start(Context context) {
        this.context = context;
        service = ServiceMain.getInstance();
        if (service == null) {
            logger.log(logTag, 2, "service NULL");
        }
        timer = new Timer();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventLicensingManager(LicenseChecker.LicenseStatusEvent
                                                    licenseStatusEvent) {
        if (licenseStatusEvent == null) {
            return;
        }
        if (licenseStatusEvent.data == null) {
            return;
        }
        final Bundle data = licenseStatusEvent.data;
        // Only types 1 and 2 re-read the status. The type 100 event that this class posts itself
        // falls through and is ignored.
        switch (data.getInt("type")) {
            case 1:
            case 2:
                refreshLicensed();
                break;
        }
    }

    @Subscribe
    public void onEventNetworkServerStatus(ServerManager.ServerStateEvent event) {
        if (licensed) {
            return;
        }
        if (event == null) {
            return;
        }
        final ArrayList<String> clientList = event.data.getStringArrayList("m_svr_clist");
        if (clientList == null) {
            return;
        }
        if (clientList.isEmpty()) {
            return;
        }
        // bail if timed event has been scheduled
        if (timerScheduled) {
            return;
        }
        // Set before scheduling, so server events during the wait return early instead of queuing
        // more tasks. The delay is 10 * 60 * 1000 = 600000 ms, which is ten minutes.
        timerScheduled = true;
        // unlicensed use with connected clients: stop the servers once the delay has passed
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               // Rechecked at fire time because a license may have been confirmed
                               // during the delay. This early return leaves timerScheduled set, so
                               // the handler arms no further timer.
                               if (licensed) {
                                   return;
                               }
                               ServiceMain.getInstance().getTcpServer().stopAllServers();
                               service.getLocalStore().putBoolean(
                                       "prefs_ui_show_dlg_timer_expired", true);
                               service.getLocalStore().setExpired(true);
                               Bundle bundle = new Bundle();
                               bundle.putInt("type", 100);
                               EventBundle eventBundle = new LicenseChecker.LicenseStatusEvent();
                               eventBundle.data = bundle;
                               EventBus.getDefault().post(eventBundle);
                               timerScheduled = false;
                           }
                       }
                , 10 * 60 * 1000
        );
    }
}
