package com.valnovia.netgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class StartRoutingTest extends AppTestBase {
    private String nextActivity() {
        ShimActivity shim = Robolectric.buildActivity(ShimActivity.class).setup().get();
        Intent next = Shadows.shadowOf(shim).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    // J1: first start -> onboarding; later starts -> main with the permission, onboarding without
    @Test
    public void routesFirstStartThenByPermission() {
        assertEquals(OnboardingActivity.class.getName(), nextActivity());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("shim_prefs",
                Context.MODE_PRIVATE).getBoolean("first_run", true));
        assertEquals(OnboardingActivity.class.getName(), nextActivity());
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(MainActivity.class.getName(), nextActivity());
    }
}
