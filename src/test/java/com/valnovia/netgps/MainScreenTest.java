/*
 * Drives the main screen under Robolectric: each test starts ServiceMain through AppTestBase (or
 * blocks its binding), launches MainActivity, works its views and checks both what is shown and
 * what the service stored. Stored values are read back through the same RemoteService binder the
 * UI uses, so a write made by the screen can be asserted right away. Pages are found with page()
 * only after idling the main looper, because the pager makes its fragments on layout.
 */
package com.valnovia.netgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valnovia.netgps.model.event.LicensingEvent;
import com.valnovia.netgps.service.ServiceMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainScreenTest extends AppTestBase {
    /**
     * Casts the view to TextView, so an id of another view type throws ClassCastException, and an
     * id absent from root throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Both the privacy and the terms links open a dialog with the welcome WebView, so each click
     * is checked right after it, against the latest dialog.
     */
    private static String loadedUrl() {
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wvWelcome);
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }

    // four pages, rotating banner, time-limit dialog on the flag, rating stored
    @Test
    public void showsPagesBannerAndDialogs() throws Exception {
        RemoteService service = startService();
        // Set before the screen opens so MainActivity finds the time-limit flag on start.
        service.putBoolean("prefs_ui_show_dlg_timer_expired", true);
        MainActivity main = launchMain();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Help", tabs.getTabAt(3).getText());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("timelimit"));
        // The default of true means a missing key fails too; only a stored false passes, so the
        // screen must have cleared the flag after showing the dialog.
        assertFalse(service.getBoolean("prefs_ui_show_dlg_timer_expired", true));

        final View banner = main.findViewById(R.id.banner);
        assertEquals(main.getString(R.string.ad_house_1), text(banner, R.id.tv2));
        final String next = main.getString(R.string.ad_house_2);
        // With frames paused the banner moves to its next message only as waitFor advances the UI
        // clock in 250 ms steps.
        waitFor(() -> next.equals(text(banner, R.id.tv2)));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The rate dialog is picked out by its RatingBar; the time-limit dialog and any other
        // shown dialog lack it and are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            RatingBar stars = dialog.findViewById(R.id.rbStars);
            if (stars == null) continue;
            stars.setRating(4);
            dialog.findViewById(R.id.bRateUs).performClick();
        }
        // The default of -1 makes a missing value fail, and a delta of 0 works because 4 is exact
        // as a float.
        assertEquals(4f, service.getFloat("prefs_dlg_rateuslocal_value", -1f), 0f);
    }

    // Help page shows the version and device id, privacy, terms and the mail chooser
    @Test
    public void helpPageShowsVersionAndLinks() throws Exception {
        RemoteService service = startService();
        MainActivity main = launchMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View help = page(main, HelpFragment.class).getView();
        String deviceId = service.getDeviceId();
        // Expects the version name, then CRLF, then the device id the service reports.
        assertEquals("1.0.10\r\n" + deviceId, text(help, R.id.tvVersion));

        help.findViewById(R.id.tvView).performClick();
        assertEquals(main.getString(R.string.asset_privacy), loadedUrl());
        help.findViewById(R.id.tvViewTerms).performClick();
        assertEquals(main.getString(R.string.asset_license), loadedUrl());

        help.findViewById(R.id.tvContactUs).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail subject carries the same device id as the version field.
        assertEquals("NetGPS " + deviceId, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // a licensing event that comes before the Help page has its service leaves it as it is
    @Test
    public void helpPageWaitsForItsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to ServiceMain is refused and no service is started, so the Help page never gets
        // one.
        Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceMain.class));
        MainActivity main = launchMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A licensing event with an empty Bundle reaches the Help page while it still has no
        // service.
        EventBus.getDefault().post(new LicensingEvent(new Bundle()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The version field must stay empty rather than be filled or make the page fail.
        assertEquals("", text(page(main, HelpFragment.class).getView(), R.id.tvVersion));
    }

    // a page whose first call fails retries it on the UI thread, and not once it has stopped
    @Test
    public void pagesRetryAFailedCallOnTheUiThreadUntilStopped() throws Exception {
        // Synchronized because the proxy records calls from whatever thread makes them.
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // Only the first getServerIds and the first getSnapshot throw RemoteException; every later
        // call reaches the real service.
        RemoteService failsOnce = recording(startService(), calls, "getServerIds|getSnapshot", true);
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        final RecyclerView list = ac.get().findViewById(R.id.rvServers);
        // Waiting for the list to fill through the page's own binding means every call recorded
        // after this comes from failsOnce.
        waitFor(() -> list.getChildCount() == 1); // the page has its own service
        page(ac.get(), FragmentServers.class).onLicenseReady(failsOnce);
        waitFor(() -> calls.size() == 2);
        // The failed call and its retry carry no " off the UI thread" suffix, so the retry ran on
        // the main looper.
        assertEquals(Arrays.asList("getServerIds", "getServerIds"), calls);

        ((ViewPager) ac.get().findViewById(R.id.pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        HelpFragment help = page(ac.get(), HelpFragment.class);
        // The version field filled past 8 characters shows the page already had its own service
        // before failsOnce is handed over.
        waitFor(() -> text(help.getView(), R.id.tvVersion).length() > 8); // filled by its own service
        help.onLicenseReady(failsOnce);
        // The activity is paused and stopped right after the page gets the failing service.
        ac.pause().stop();
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The sleep and idle give a retry time to run; a single getSnapshot, the failed one, shows
        // none came after the stop.
        assertEquals(Arrays.asList("getServerIds", "getServerIds", "getSnapshot"), calls);
    }
}
