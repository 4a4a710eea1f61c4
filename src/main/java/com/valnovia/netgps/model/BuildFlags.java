package com.valnovia.netgps.model;

import android.os.Build;

public class BuildFlags {
    /**
     * True on the SDK's emulator images (goldfish and ranchu boards, generic and sdk builds).
     */
    public static boolean isEmulator() {
        return "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || String.valueOf(Build.FINGERPRINT).startsWith("generic")
                || String.valueOf(Build.PRODUCT).contains("sdk");
    }
}
