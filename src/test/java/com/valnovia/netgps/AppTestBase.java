package com.valnovia.netgps;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valnovia.netgps.service.ServiceMain;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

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
        return startService(new Intent(RuntimeEnvironment.getApplication(), ServiceMain.class));
    }

    /** Same, with the intent the service is started with (e.g. the boot receiver's). */
    protected RemoteService startService(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(ServiceMain.class, intent).create();
        ServiceMain service = serviceController.get();
        serviceThread = giveOwnMainThread(service);
        if (earlyClient != null) ((RemoteService) service.onBind(intent)).registerCallback(earlyClient);
        serviceController.startCommand(0, 1);
        IBinder binder = service.onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMain.class), binder);
        return RemoteService.Stub.asInterface(binder);
    }

    /** Gives the service the main thread of its own process, a HandlerThread here. */
    protected static HandlerThread giveOwnMainThread(ServiceMain service)
            throws ReflectiveOperationException {
        HandlerThread thread = new HandlerThread("service main");
        thread.start();
        final Looper looper = thread.getLooper();
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(service, new ContextWrapper((Context) base.get(service)) {
            @Override
            public Looper getMainLooper() {
                return looper;
            }
        });
        return thread;
    }

    /**
     * The service as a page sees it, each call of the methods that names matches listed in calls
     * (" off the UI thread" when so), the first of each failing with a RemoteException if asked.
     */
    protected static RemoteService recording(final RemoteService real, final List<String> calls,
                                             final String names, final boolean failFirst) {
        final Set<String> failed = new HashSet<>();
        return (RemoteService) Proxy.newProxyInstance(AppTestBase.class.getClassLoader(),
                new Class<?>[]{RemoteService.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.matches(names)) {
                        calls.add(name + (Looper.getMainLooper().isCurrentThread() ? "" : " off the UI thread"));
                        if (failFirst && failed.add(name)) throw new RemoteException();
                    }
                    return method.invoke(real, args);
                });
    }

    /** The main screen's page of that type. */
    protected static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        return null;
    }

    /** Opens MainActivity and runs its first frames (the pager makes its pages on layout). */
    protected static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return main;
    }

    /**
     * The house banner fades its messages in an endless animation loop: an unpaused Choreographer
     * moves the clock on at each frame, so idling the main looper would never end. Paused, frames
     * run only as a test moves the clock on.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the UI's posted work until the condition holds (at most 5 s, 25 s of UI clock). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.call());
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
