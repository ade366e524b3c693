/*
 * Each check compares Build.VERSION.SDK_INT with one level through atLeast. Most test Lollipop
 * (21); isLegacySdk is the negation of that test, and the rest test Jelly Bean, 18, KitKat or P.
 */
package com.jalralin.baseutils.utils;

import android.os.Build;

/**
 * SDK level checks. The canvas ones tell whether Canvas.saveLayer/saveLayerAlpha may be called
 * without the save flags (API 21 and later).
 */
public class VersionUtils {

    private static boolean atLeast(int sdk) {
        // Inclusive, so on SDK 21 atLeast(21) is true.
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean hasJellyBean() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isApi18OrHigher() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isKitKatOrLater() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isAtLeastLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastLollipopTint() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopOrLater() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean checkVersion() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean hasNewCanvasApi() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsDefaultSaveLayer() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isHigherVersion() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isRecentSdk() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isVersionSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLegacySdk() {
        // True exactly when every Lollipop check is false, for example on SDK 19.
        return !atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isPOrLater() {
        // P is API level 28.
        return atLeast(Build.VERSION_CODES.P);
    }
}
