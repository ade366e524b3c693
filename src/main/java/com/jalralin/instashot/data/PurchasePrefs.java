/*
 * Static helpers over a private SharedPreferences file named "purchase_prefs" that record how
 * earlier encodes went. The VIP and remove-ads checks are delegated to unnamed.PurchasePrefs and
 * never read this file. Every setter writes with apply(), so the new value is visible to later
 * reads at once while the disk write happens in the background.
 */
package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What was bought and how the device's encoder behaved in earlier saves. Nothing is bought
 * until the billing client says so.
 */
public class PurchasePrefs {
    /**
     * Looked up by name on each call; Android hands back the same instance for one name, so
     * getters and setters share state.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("purchase_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isVip(Context context) {
        return unnamed.PurchasePrefs.isSubscribed(context);
    }

    public static boolean isRemoveAdsPurchased(Context context) {
        // The product identifier string is passed as the flag key.
        return unnamed.PurchasePrefs.isFlagSet(context, "com.jalralin.instashot.remove.ads");
    }

    /** -1 until a purchase was made. */
    public static int getPurchaseState(Context context) {
        // Nothing in this class writes purchaseState, so here it is only read.
        return prefs(context).getInt("purchaseState", -1);
    }

    public static boolean isEncodeTestDone(Context context) {
        return prefs(context).getBoolean("encodeTestDone", false);
    }

    public static void setEncodeTestDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("encodeTestDone", done).apply();
    }

    public static int getEncodeTestCount(Context context) {
        return prefs(context).getInt("encodeTestCount", 0);
    }

    public static void setEncodeTestCount(Context context, int count) {
        prefs(context).edit().putInt("encodeTestCount", count).apply();
    }

    public static void setEncodeMode(Context context, int mode) {
        prefs(context).edit().putInt("encodeMode", mode).apply();
    }

    public static void setEncodeProfile(Context context, int profile) {
        prefs(context).edit().putInt("encodeProfile", profile).apply();
    }

    public static boolean isEncodeFinished(Context context) {
        // The default is true, so a device that never recorded an encode counts as finished.
        return prefs(context).getBoolean("encodeFinished", true);
    }

    public static void setEncodeFinished(Context context, boolean finished) {
        prefs(context).edit().putBoolean("encodeFinished", finished).apply();
    }

    public static void setMuxSucceeded(Context context, boolean succeeded) {
        prefs(context).edit().putBoolean("muxSucceeded", succeeded).apply();
    }

    /**
     * False until something stores true.
     */
    public static boolean isEngineOptionEnabled(Context context) {
        return prefs(context).getBoolean("engineOption", false);
    }

    /** How a size is rounded for the hardware encoder (0: to 16 pixels). */
    public static int getWidthAlignType(Context context) {
        return prefs(context).getInt("widthAlign", 0);
    }

    /**
     * The height counterpart of getWidthAlignType, also 0 when nothing is stored.
     */
    public static int getHeightAlignType(Context context) {
        return prefs(context).getInt("heightAlign", 0);
    }
}
