/*
 * Each check compares the running SDK level with the first release that has a group of system-UI
 * flags: Ice Cream Sandwich for low profile, Jelly Bean for layout flags, KitKat for immersive
 * mode.
 */
package com.welrolin.screenrecorder.utils;

import android.os.Build;

/** Which system-UI visibility flags the running Android version knows. */
class DeviceChecks {
    static boolean hasNavigationLowProfile() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    static boolean supportsLayoutFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    static boolean supportsImmersiveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
