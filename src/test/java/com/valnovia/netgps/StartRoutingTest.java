/*
 * Checks where the app goes on start: ShimActivity routes to onboarding or to MainActivity by a
 * first-run flag in shim_prefs and by the location permission. The onboarding test walks to the
 * permission slide, checks that Done asks for the permission rather than finishing, and that only
 * a granted result lets Done open MainActivity. Each routing step builds a fresh ShimActivity, so
 * the flag it stores carries over to the next start.
 */
package com.valnovia.netgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.valnovia.netgps.util.LocationPermission;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class StartRoutingTest extends AppTestBase {
    /**
     * Builds and sets up a new ShimActivity and returns the class name of the activity it started
     * next.
     */
    private String nextActivity() {
        ShimActivity shim = Robolectric.buildActivity(ShimActivity.class).setup().get();
        Intent next = Shadows.shadowOf(shim).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    // first start -> onboarding; later starts -> main with the permission, onboarding without
    @Test
    public void routesFirstStartThenByPermission() {
        // The first start goes to onboarding.
        assertEquals(OnboardingActivity.class.getName(), nextActivity());
        // The first start stores first_run as false; the default true would make a missing key
        // fail.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("shim_prefs",
                Context.MODE_PRIVATE).getBoolean("first_run", true));
        // A later start without the location permission still goes to onboarding.
        assertEquals(OnboardingActivity.class.getName(), nextActivity());
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    // the permission slide asks (2205) instead of finishing; the grant result lets Done open main
    @Test
    public void onboardingFinishesOnlyAfterPermission() {
        OnboardingActivity intro = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(intro);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Next moves to the permission slide, where Done asks for the permission instead of
        // finishing.
        intro.findViewById(R.id.next).performClick();
        intro.findViewById(R.id.done).performClick();
        assertEquals(2205, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // The permission request is the only activity started, so nothing else was opened.
        assertNull(shadow.getNextStartedActivity());

        // The privacy link on the setup slide opens the privacy asset in the welcome dialog.
        intro.setupSlide.getView().findViewById(R.id.privacy).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wvWelcome);
        assertEquals(intro.getString(R.string.asset_privacy), Shadows.shadowOf(page).getLastLoadedUrl());

        // A granted result for the same request code is handed to the activity as the system
        // would.
        intro.onRequestPermissionsResult(2205, LocationPermission.LOCATION_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs whatever the grant result posted before Done is clicked.
        ShadowLooper.idleMainLooper();
        intro.findViewById(R.id.done).performClick();
        // After the grant, Done opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
