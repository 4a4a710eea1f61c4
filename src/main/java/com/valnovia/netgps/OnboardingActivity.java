/*
 * Runs a two-slide introduction, a welcome slide and then a permission slide, with the skip button
 * hidden. When a permission result arrives with all permissions granted, the permission slide is
 * told its policy is accepted. Pressing done opens MainActivity and finishes this activity.
 */
package com.valnovia.netgps;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.valnovia.netgps.util.LocationPermission;

public class OnboardingActivity extends AppIntro {
    public static final boolean isEmulator = ApplicationMain.isEmulator;
    public final String className = getClass().getName();
    PermissionSlideFragment setupSlide;
    private com.valnovia.netgps.model.Logger logger = ApplicationMain.getLogger();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides whichever action bar exists, trying the support bar first and the platform bar
        // only when there is no support bar.
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        } else {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }


        // With skip hidden, the user has to pass both slides to reach done.
        showSkipButton(false);
        setProgressButtonEnabled(true);

        addSlide(AppIntroFragment.newInstance("", getString(R.string.onboard_welcome_title),
                R.drawable.logo_vec, Color.parseColor("#757576")));

        // Kept in a field so the permission result can update this slide later.
        setupSlide = new PermissionSlideFragment();
        addSlide(setupSlide);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDonePressed(android.support.v4.app.Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // launch main activity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the onboarding from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Handled on the UI thread because it updates the slide.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LocationPermission.allPermissionsGranted(permissions, grantResults)) {
                    // got our permissions
                    if (setupSlide != null) setupSlide.setPolicyAccepted(true);
                }
            }
        });
    }
}
