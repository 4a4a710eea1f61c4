/*
 * Resets the app's preferences in a LocalStore. clearPrefs removes a fixed set of keys and
 * commits, and setDefaultBooleans writes false for the boot and wifi-lock switches and commits.
 * resetAll runs these two in that order.
 */
package com.valnovia.netgps.model;

public class PrefsDefaults {
    public static void clearPrefs(LocalStore localStore) {
        localStore.remove("pref_onboot_enable");
        localStore.remove("pref_wifi_lock_enable");
        localStore.remove("pref_ui_notif_low_pri");

        // These keys cover the server bundle, the widget array and the global output settings.
        // They get no replacement value and stay absent after a reset.
        localStore.remove("prefs_server_settings_bundle");
        localStore.remove("prefs_status_widget_array");
        localStore.remove("prefs_global_settings_output_interval");
        localStore.remove("prefs_global_settings_compat_mode");
        localStore.remove("prefs_global_settings_common_rmc");
        localStore.remove("prefs_global_settings_common_gga");
        localStore.remove("prefs_global_settings_common_gsa");
        localStore.remove("prefs_global_settings_common_gsv");
        localStore.remove("prefs_global_settings_pressure_mda");
        localStore.remove("prefs_global_settings_pressure_mmb");
        localStore.remove("prefs_global_settings_pressure_xdr");
        localStore.remove("prefs_global_settings_heading_hdg");
        localStore.remove("prefs_global_settings_heading_hdt");
        localStore.remove("prefs_global_settings_cog_mode");
        localStore.remove("prefs_global_settings_dop_mode");
        localStore.remove("prefs_global_settings_magvar_mode");
        localStore.remove("prefs_global_settings_auto_boot");
        localStore.remove("prefs_global_settings_auto_ext_int");
        localStore.remove("prefs_global_settings_auto_ext_svr");

        // A single commit follows all of the removals rather than one commit per key.
        localStore.commit(true);
    }

    public static void setDefaultBooleans(LocalStore localStore) {
        // Only these two switches get explicit values; the low-priority notification key removed
        // above is left absent.
        localStore.putBoolean("pref_onboot_enable", false);
        localStore.putBoolean("pref_wifi_lock_enable", false);

        localStore.commit(true);
    }

    public static void resetAll(LocalStore localStore) {
        // Clearing has to come first, because in the other order the removals would wipe out the
        // false values just written.
        clearPrefs(localStore);
        setDefaultBooleans(localStore);
    }
}
