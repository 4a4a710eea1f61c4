/*
 * Builds the four-page pager with its tabs, passes every page change to each BaseFragment page,
 * and drives the banner, the rate-us dialog and the time-limit dialog from the bound
 * RemoteService. onResume registers on the EventBus and binds the connector, and onPause undoes
 * these steps in reverse order and drops the service. The service arrives only through
 * onLicenseReady and is cleared on pause or loss, so setUiVisible, onRated and
 * showTimeLimitIfExpired check it for null first. Both onLicenseReady and a licensing event of
 * type 100 lead to showTimeLimitIfExpired, which shows the dialog only while a stored flag is set
 * and clears that flag first.
 */
package com.valnovia.netgps;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.SupportMailer;
import com.valnovia.netgps.model.event.LicensingEvent;
import com.valnovia.netgps.widget.RateUsDialog;
import com.valnovia.netgps.widget.TimeLimitDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the pages Servers, Status, Settings and Help, the house banner, the rate-us
 * dialog and the time-limit dialog.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnector.ServiceListener,
        RateUsDialog.RateUsListener {
    /**
     * Used as the tag for every log call here.
     */
    public final String className = getClass().getName();
    private final Logger logger = ApplicationMain.getLogger();
    /**
     * Page titles in pager order; the array's length is the page count, and getItem's switch must
     * keep the same order (index 2 is Settings, which SettingsFragment checks).
     */
    private final int[] titles = {R.string.page_servers, R.string.page_status,
            R.string.page_settings, R.string.page_help};

    private ServiceConnector connector;
    /**
     * Volatile because connector callbacks set it and onPause and onServiceLost clear it.
     */
    private volatile RemoteService service;
    private AdHouseBanner banner;
    private RateUsDialog rateUsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FragmentServers();
                    case 1:
                        return new StatusFragment();
                    case 2:
                        return new SettingsFragment();
                    // Position 3 and any higher position give the Help page.
                    default:
                        return new HelpFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every attached BaseFragment hears the new position, not just the selected one,
                // so each page decides for itself whether it is showing.
                for (Fragment page : getSupportFragmentManager().getFragments()) {
                    if (page instanceof BaseFragment) ((BaseFragment) page).onPageSelected(position);
                }
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        banner = new AdHouseBanner(findViewById(R.id.banner));
        rateUsDialog = new RateUsDialog(this, this);
        connector = new ServiceConnector(logger, this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        connector.bind();
        // Reaches the service only if it is already known; otherwise onLicenseReady sends the same
        // flag once the service arrives.
        setUiVisible(true);
    }

    @Override
    protected void onPause() {
        // Sent before unbinding, while the service reference is still held.
        setUiVisible(false);
        connector.unbind();
        // Cleared here because unbindService does not call onServiceDisconnected, so onServiceLost
        // would not run.
        service = null;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void setUiVisible(boolean visible) {
        if (service == null) return;
        try {
            service.setUiVisible(visible);
        } catch (RemoteException e) {
            logger.log(className, 3, e);
        }
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onLicenseReady(RemoteService service) {
        // Stored first, because setUiVisible and showTimeLimitIfExpired read the field rather than
        // the argument.
        this.service = service;
        setUiVisible(true);
        banner.checkLicense(service);
        try {
            // The rate-us dialog comes back on every license-ready until onRated stores a value
            // under this key.
            if (!service.containsKey("prefs_dlg_rateuslocal_value")) rateUsDialog.show();
        } catch (RemoteException e) {
            logger.log(className, 3, e);
        }
        showTimeLimitIfExpired();
    }

    @Override
    public void onServiceLost() {
        service = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLicense(LicensingEvent event) {
        Bundle data = event.bundle.getBundle("m_lic_ebundle");
        // Only a nested licensing bundle of type 100 rechecks the time-limit flag; a missing
        // bundle or any other type is ignored.
        if (data != null && data.getInt("type") == 100) showTimeLimitIfExpired();
    }

    /**
     * Shows the time-limit dialog once for each time the trial stopped the servers.
     */
    private void showTimeLimitIfExpired() {
        // Local copy, so clearing the field in onPause or onServiceLost cannot make it null
        // between the check and the calls below.
        RemoteService service = this.service;
        if (service == null) return;
        try {
            if (!service.getBoolean("prefs_ui_show_dlg_timer_expired", false)) return;
            // The flag is cleared and committed synchronously before showing, so each setting of
            // the flag gives one dialog; on a RemoteException nothing is shown.
            service.putBoolean("prefs_ui_show_dlg_timer_expired", false);
            service.commit(true);
        } catch (RemoteException e) {
            logger.log(className, 3, e);
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Skipped once the state is saved, where committing the dialog's transaction would throw;
        // the flag is already cleared, so that dialog is not shown later.
        if (!fm.isStateSaved()) new TimeLimitDialogFragment().show(fm, "timelimit");
    }

    @Override
    public void onRated(float rating) {
        if (service == null) return;
        try {
            // Stored under the key onLicenseReady checks; without a service the rating is not
            // kept.
            service.putFloat("prefs_dlg_rateuslocal_value", rating);
            service.commit(true);
        } catch (RemoteException e) {
            logger.log(className, 3, e);
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onFeedbackRequested() {
        // Passes the field as it is, which may be null after a pause or a lost connection.
        SupportMailer.sendSupportEmail(this, service);
    }
}
