/*
 * Chooses the first screen at launch: onboarding on the very first run or when permissions are
 * missing, otherwise MainActivity. The first-run flag lives in the private shim_prefs file and is
 * cleared once the onboarding has been started.
 */
package com.valnovia.netgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.valnovia.netgps.util.LocationPermission;

public class ShimActivity extends Activity {
    public static final boolean isEmulator = ApplicationMain.isEmulator;
    public final String className = getClass().getName();
    private com.valnovia.netgps.model.Logger logger = ApplicationMain.getLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(
                "shim_prefs", Context.MODE_PRIVATE);
        // A missing key counts as the first run.
        boolean firstStart = prefs.getBoolean("first_run", true);
        if (firstStart) {
            startActivity(new Intent(this, OnboardingActivity.class));
            // mark first time has runned.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_run", false);
            // commit writes synchronously, so the flag is stored before onCreate returns.
            editor.commit();
        } else {
            // Later launches check permissions again, so lost permissions send the user back to
            // onboarding.
            boolean hasPermissions = LocationPermission.checkLocationPermissions(this, logger, false, className);
            if (!hasPermissions) {
                startActivity(new Intent(this, OnboardingActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
