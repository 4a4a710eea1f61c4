package com.valnovia.netgps.service;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valnovia.netgps.AdHouseBanner;
import com.valnovia.netgps.AppTestBase;
import com.valnovia.netgps.IRemoteServiceEvents;
import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;
import com.valnovia.netgps.model.FileLocalStore;
import com.valnovia.netgps.service.licensing.LicenseChecker;
import com.valnovia.netgps.service.server.ServerManager;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import store.billing.BillingService;

public class LicensingTest extends AppTestBase {
    private final List<Integer> types = new CopyOnWriteArrayList<>();
    private final TimerTask[] stopTask = new TimerTask[1];
    private Socket client;

    /** Called after the LicenseWatcher (lower priority): a client was seen once this counts down. */
    public static class ClientSeen {
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe(priority = -1)
        public void on(ServerManager.ServerStateEvent e) {
            if (!e.data.getStringArrayList("m_svr_clist").isEmpty()) latch.countDown();
        }
    }

    @Before
    public void registerEarly() {
        earlyClient = new IRemoteServiceEvents.Stub() {
            @Override
            public void onData(Bundle data) {
                if (data.getInt("msgType") == 100) types.add(data.getBundle("m_lic_ebundle").getInt("type"));
            }
        };
    }

    @After
    public void clearPurchases() throws Exception {
        BillingService.clearPurchases();
        if (client != null) client.close();
    }

    /** The house banner after checkLicense; frames are paused, since the banner animates forever. */
    private int bannerVisibility(RemoteService service) {
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = LayoutInflater.from(activity).inflate(R.layout.banner_house, null);
        activity.setContentView(banner);
        new AdHouseBanner(banner).checkLicense(service);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return banner.getVisibility();
    }

    /** Two servers on 6200/6201, a client on the first; returns the stop task the watcher scheduled. */
    private TimerTask connectClient(RemoteService service) throws Exception {
        Object watcher = field(ServiceMain.getInstance().getLicensing(), "watcher", null);
        field(watcher, "timer", new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                assertEquals(10 * 60 * 1000, delay);
                stopTask[0] = task;
            }
        });
        ClientSeen seen = new ClientSeen();
        EventBus.getDefault().register(seen);
        int first = service.getServerIds()[0], second = service.addServer();
        assertEquals(0, service.setPort(first, 6200));
        assertEquals(0, service.setPort(second, 6201));
        assertTrue(service.startServer(first) & service.startServer(second));
        client = new Socket("127.0.0.1", 6200);
        assertTrue(seen.latch.await(5, TimeUnit.SECONDS));
        return stopTask[0];
    }

    /** Reads the private field, or replaces it when value is given. */
    private static Object field(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(o, value);
        return f.get(o);
    }

    // the licence server refuses and nothing is bought; the UI hears both answers
    @Test
    public void checkAnswersUnlicensedAndUnpaid() throws Exception {
        RemoteService service = startService();
        LicenseChecker licensing = ServiceMain.getInstance().getLicensing();
        assertFalse(licensing.isLicensed() || licensing.isPurchased());
        Bundle snapshot = service.getSnapshot();
        assertFalse(snapshot.getBoolean("key_prem", true) || snapshot.getBoolean("key_patron", true));
        assertEquals(LicenseChecker.STATUS_UNLICENSED, service.getMode());
        assertEquals(LicenseChecker.STATUS_UNLICENSED, service.getLevel());
        assertEquals(Arrays.asList(1, 2), types);
        assertEquals(View.VISIBLE, bannerVisibility(service));
    }

    // unlicensed with a client connected, the stop task stops every server and tells the UI
    @Test
    public void trialLimitStopsServers() throws Exception {
        RemoteService service = startService();
        TimerTask stop = connectClient(service);
        assertNotNull(stop);
        stop.run();
        assertFalse(ServiceMain.getInstance().getTcpServer().isAnyListening());
        assertTrue(service.getBoolean("prefs_ui_show_dlg_timer_expired", false));
        FileLocalStore stored = new FileLocalStore();
        stored.init(RuntimeEnvironment.getApplication(), ServiceMain.logger);
        assertTrue(stored.getBoolean("prefs_ui_show_dlg_timer_expired", false));
        stored.close();
        assertEquals(Arrays.asList(1, 2, 100), types);
    }

    // a recorded purchase gives key_prem, hides the banner and never stops a server
    @Test
    public void purchaseUnlocksAndKeepsServers() throws Exception {
        BillingService.recordPurchase(LicenseChecker.SKU_PREMIUM);
        RemoteService service = startService();
        assertTrue(service.getSnapshot().getBoolean("key_prem"));
        assertEquals(View.GONE, bannerVisibility(service));
        assertNull(connectClient(service));
        assertTrue(ServiceMain.getInstance().getTcpServer().isAnyListening());
    }
}
