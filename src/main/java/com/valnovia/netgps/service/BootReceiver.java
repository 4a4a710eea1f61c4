package com.valnovia.netgps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ServiceMain after the phone boots; the service starts its stored servers when
 * prefs_global_settings_auto_boot is set.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        context.startService(new Intent(context, ServiceMain.class).setAction(intent.getAction()));
    }
}
