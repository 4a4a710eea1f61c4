/*
 * Android service that owns the location, compass and pressure workers, the TCP server manager,
 * the local store, a partial wake lock and the list of bound clients. The first onStartCommand
 * sets everything up and starts the workers. startWork also schedules a five-second idle timer,
 * and when it fires the workers stop unless the UI is visible or a server is listening. Changes in
 * the running server count move the service into or out of the foreground, hold or release the
 * wake lock, and start the workers or arm the idle timer. Clients register through the binder, and
 * broadcastToClients pushes bundles to them, dropping any that fail.
 */
package com.valnovia.netgps.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.getkeepsafe.relinker.ReLinker;
import com.valnovia.netgps.IRemoteServiceEvents;
import com.valnovia.netgps.model.BuildFlags;
import com.valnovia.netgps.model.DeviceIds;
import com.valnovia.netgps.model.FileLocalStore;
import com.valnovia.netgps.model.LocalStore;
import com.valnovia.netgps.model.LogSink;
import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.PrefsDefaults;
import com.valnovia.netgps.service.licensing.LicenseCallback;
import com.valnovia.netgps.service.licensing.LicenseChecker;
import com.valnovia.netgps.service.server.ServerManager;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ServiceMain extends Service {

    public final String className = getClass().getName();
    public static final boolean isEmulator = BuildFlags.isEmulator();

    //application wide reference for the logger
    public static final Logger logger = new Logger(3);

    private ServiceBinder binder;
    private ServiceEventRelay relay;

    /**
     * Set in onCreate and read through getInstance, including by onStartCommand when it builds the
     * notification helper.
     */
    private volatile static ServiceMain instance = null;

    /**
     * Set by the first onStartCommand. Until then startWork and stopWork return at once, so a
     * setUiVisible call that comes earlier starts nothing.
     */
    private volatile boolean started = false;

    private volatile Handler mainHandler;

    private Context appContext;

    private LocationController locationController;
    private CompassSensor compassController;
    private PressureSensor pressureController;
    private ServerManager tcpServer;
    private UUID deviceId;

    private LocalStore localStore;

    private NotificationHelper notifier;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private LicenseChecker licensing;
    private LicenseCallback licenseListener;

    private volatile Timer idleTimer;

    private LinkedList<IRemoteServiceEvents> clients = new LinkedList<>();

    /**
     * True between startWork and stopWork; guards against starting or stopping the workers twice.
     */
    private volatile boolean running = false;

    /**
     * Read by the idle timer thread, which postpones stopping while the UI is visible.
     */
    private volatile boolean uiVisible = false;

    public static ServiceMain getInstance() {
        return instance;
    }

    /**
     * Scans the running services for this class and returns its foreground flag, or false when it
     * is not listed.
     */
    public static boolean isRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceMain.class.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * Needs notifier and wakeLock, which are created in onStartCommand before any server can
     * report a count. Because the wake lock is not reference counted, repeated acquires are undone
     * by a single release.
     */
    private void updateForeground(boolean enable) {
        if (enable) {
            if (!isRunningInForeground(this))
                startForeground(2018,
                        notifier.buildNotification(null));
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else {
            if (isRunningInForeground(this)) {
                stopForeground(true);
            }
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    /**
     * Cancelling, purging and nulling the timer lets the next scheduleIdleTimer create a new one.
     */
    private synchronized void cancelIdleTimer() {
        if (idleTimer == null) return;
        idleTimer.cancel();
        idleTimer.purge();
        idleTimer = null;
    }

    /**
     * Does nothing while a timer is pending, so repeated calls do not push the deadline back. The
     * task runs on the Timer's own thread 5000 ms later.
     */
    private synchronized void scheduleIdleTimer() {
        if (idleTimer != null) return;
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //on timer completion restart only if ui visible
                if (uiVisible) {
                    if (logger != null) logger.log(className, 5,
                            "telemIdleTimer reset - ui visible");
                    //re-schedule for further inactivity
                    cancelIdleTimer();
                    scheduleIdleTimer();
                    return;
                }
                //timer ended; stop the workers
                if (logger != null)
                    logger.log(className, 5, "telemIdleTimer timeout");
                // The server manager is created after startWork in onStartCommand, so it can still
                // be null when the first timer fires; the workers are then stopped outright.
                if (tcpServer == null) {
                    stopWork();
                    return;
                }
                //keep worker running if server is listening
                if (!tcpServer.isAnyListening()) stopWork();
                // Clears the timer even when the workers keep running, so a later drop in the
                // server count can schedule a fresh one.
                cancelIdleTimer();
            }
        }, 5000);
    }

    //Sends the bundle to every registered client, dropping clients that fail
    void broadcastToClients(Bundle bundle) {
        synchronized (clients) {
            LinkedList<IRemoteServiceEvents> nulls = null;
            for (IRemoteServiceEvents cl : clients) {
                if (cl != null) {
                    try {
                        cl.onData(bundle);
                    } catch (RemoteException e) {
                        if (nulls == null) nulls = new LinkedList<>();
                        nulls.add(cl);
                    }
                }
            }
            if (nulls != null) {
                for (IRemoteServiceEvents cl : nulls) clients.remove(cl);
            }
        }
    }

    /**
     * mainHandler is null until onStartCommand, so runnables posted earlier are dropped.
     */
    public void postToMain(final Runnable runnable) {
        if (mainHandler != null) mainHandler.post(runnable);
    }

    /**
     * Hiding the UI does not stop anything here; the idle timer stops the workers once it finds
     * uiVisible false.
     */
    public void setUiVisible(boolean uiVisible) {
        this.uiVisible = uiVisible;
        if (uiVisible) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ServiceMain.this.startWork();
                }
            });
        }
    }

    /**
     * Clients are matched by their binder, since two proxy objects for the same remote client
     * share one binder. Registering a client twice returns true without adding a second entry.
     */
    boolean registerClient(IRemoteServiceEvents client) {
        IBinder candidateBinder = client.asBinder();
        synchronized (clients) {
            for (IRemoteServiceEvents cl : clients) {
                if (candidateBinder.equals(cl.asBinder())) {
                    return true;
                }
            }
            return clients.add(client);
        }
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Removes the first client whose binder matches; returns false when none does.
     */
    boolean unregisterClient(IRemoteServiceEvents client) {
        synchronized (clients) {
            IBinder candidateBinder = client.asBinder();
            for (IRemoteServiceEvents cl : clients) {
                if (candidateBinder.equals(cl.asBinder())) {
                    return clients.remove(cl);
                }
            }
        }
        return false;
    }

    public LocationController getLocationController() {
        return locationController;
    }

    public ServerManager getTcpServer() {
        return tcpServer;
    }

    public String getDeviceUuid() {
        return deviceId == null ? null : deviceId.toString();
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    public Logger getLogger() {
        return logger;
    }

    public void refreshTcpServer() {
        if (tcpServer != null) tcpServer.updateBroadcaster();
    }

    public void resetLocalStore() {
        PrefsDefaults.resetAll(localStore);
        if (tcpServer != null) tcpServer.updateBroadcaster();
    }

    LicenseChecker getLicensing() {
        return licensing;
    }

    //startup the workers
    synchronized void startWork() {
        if (!started) return;
        if (running) return;
        running = true;
        if (locationController == null) locationController = new LocationController(this);
        locationController.start();
        if (compassController == null) compassController = new CompassSensor(this);
        compassController.start();
        if (pressureController == null) pressureController = new PressureSensor(this);
        pressureController.start();
        scheduleIdleTimer();
    }

    /**
     * Detaches the providers and sensor listeners but keeps the controller objects, so startWork
     * can restart them.
     */
    synchronized void stopWork() {
        if (!started) return;
        if (!running) return;
        running = false;
        cancelIdleTimer();
        if (locationController != null) locationController.stopProvider();
        if (compassController != null) compassController.unregisterListeners();
        if (pressureController != null) pressureController.unregisterListener();
    }

    /**
     * Runs before onCreate, when the service has no base context, so only the static logger is
     * used.
     */
    public ServiceMain() {
        logger.log(className, 4, "com.example.netgps 10 1.0 release");
        if (isEmulator) {
            logger.log(className, 3, "EMULATOR");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The native loader needs the base context, attached after construction.
        ReLinker.log(new ReLinker.Logger() {
            @Override
            public void log(String msg) {
                logger.log(className, 3, msg);
            }
        }).loadLibrary(this, "sqliteX", (String) null);
        // The instance is published before the binder and relay are built, which take the service
        // as their owner.
        instance = this;
        logger.addSink(new LogSink(this));
        binder = new ServiceBinder(this);
        relay = new ServiceEventRelay(this);
    }

    @Override
    public void onDestroy() {
        // The workers are stopped before each controller is torn down. The local store is flushed
        // and closed after the server and relay stop, and the wake lock is checked for null
        // because onStartCommand may never have created it.
        stopWork();
        if (locationController != null) {
            locationController.stop();
            locationController = null;
        }
        if (compassController != null) {
            compassController.stop();
            compassController = null;
        }
        if (pressureController != null) {
            pressureController.stop();
            pressureController = null;
        }
        if (tcpServer != null) {
            tcpServer.shutdown();
            tcpServer = null;
        }
        relay.stop();
        if (localStore != null) {
            localStore.flush(true);
            localStore.close();
            localStore = null;
        }

        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands only return START_STICKY and leave the existing setup untouched.
        if (started) return START_STICKY;
        started = true;
        appContext = this;
        mainHandler = new Handler(getMainLooper());
        relay.start();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ServiceMain:wlp");
        // Not reference counted, so the repeated acquire calls in updateForeground are released by
        // one release.
        wakeLock.setReferenceCounted(false);

        localStore = new FileLocalStore();
        int localStoreRet = localStore.init(this, logger);
        // A non-zero init result is only logged; startup continues with the store as it is.
        if (localStoreRet != 0) {
            logger.log(className, 3, "localStore.init " + localStoreRet);
        }

        deviceId = DeviceIds.getOrCreate(logger, localStore);
        logger.log(className, 3, "DeviceId " + deviceId.toString());

        licensing = new LicenseChecker(appContext);
        licensing.setCallback(licenseListener = new LicenseCallback());
        licensing.check();

        notifier = new NotificationHelper(ServiceMain.getInstance());
        notifier.cancelAll();

        // Started before the server manager exists, which the idle timer allows for by checking
        // tcpServer for null.
        startWork();

        tcpServer = new ServerManager(this);
        tcpServer.setCountListener(new ServerCountListener());
        // Servers are started automatically only when the service was launched for boot completion
        // and the auto-boot preference is set; the preference defaults to false.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && localStore.getBoolean("prefs_global_settings_auto_boot", false)) {
            for (int id : tcpServer.getServerIds()) tcpServer.startServer(id);
        }

        return START_STICKY;
    }

    /**
     * A count above zero puts the service in the foreground, cancels the idle timer and starts the
     * workers. A count of zero leaves the foreground and arms the idle timer, so when the last
     * server stops the workers stop five seconds later unless the UI is visible.
     */
    class ServerCountListener implements ServerManager.ServerCountListener {
        @Override
        public void onCountChanged(int count) {
            logger.log(className, 5, "onServerTcpRunningCount " + count);
            updateForeground(count > 0);
            if (count > 0) {
                cancelIdleTimer();
                startWork();
            } else {
                scheduleIdleTimer();
            }
        }
    }

}
