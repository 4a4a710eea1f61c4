package com.valnovia.netgps;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.valnovia.netgps.service.ServiceMain;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the Robolectric tests. ServiceMain runs in its own process (":service"), whose main
 * thread is stood in for by a HandlerThread, so the binder calls that hand work to the service
 * thread behave as across processes. ApplicationMain installs the default EventBus once per
 * application, and Robolectric makes a new application for every test in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ServiceController<ServiceMain> serviceController;
    protected HandlerThread serviceThread;
    /** When set, registered through the binder before the start command, as by a UI bound early. */
    protected IRemoteServiceEvents earlyClient;

    /** Starts ServiceMain as Android does (create, start command, bind) and lets the UI bind it. */
    protected RemoteService startService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ServiceMain.class);
        serviceController = Robolectric.buildService(ServiceMain.class, intent).create();
        ServiceMain service = serviceController.get();
        serviceThread = new HandlerThread("service main");
        serviceThread.start();
        final Looper looper = serviceThread.getLooper();
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(service, new ContextWrapper((Context) base.get(service)) {
            @Override
            public Looper getMainLooper() {
                return looper;
            }
        });
        if (earlyClient != null) ((RemoteService) service.onBind(intent)).registerCallback(earlyClient);
        serviceController.startCommand(0, 1);
        IBinder binder = service.onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMain.class), binder);
        return RemoteService.Stub.asInterface(binder);
    }

    @After
    public void tearDownApp() throws Exception {
        if (serviceController != null) serviceController.destroy();
        if (serviceThread != null) serviceThread.quitSafely();
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
