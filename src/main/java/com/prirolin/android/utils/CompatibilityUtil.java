package com.prirolin.android.utils;

import android.os.Build;

/**
 * This is util for checking the Android API version of the system
 */
public class CompatibilityUtil {
    // lollipop is supported if used API >= 21
    public static boolean hasLollipopApi() {
        // SDK_INT is the level of the running device, not the app's target.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // marshmallow is supported if used API >= 23
    public static boolean hasMarshmallowApi() {
        // The runtime permission checks in PermissionUtil depend on this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
