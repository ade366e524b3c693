package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The state of the save under way, in the editor's preferences: whether it runs, its result
 * code, and whether the hardware muxer is used.
 */
public class SavePrefs {

    private static SharedPreferences prefs(Context context) {
        return AppPreferences.getPreferences(context);
    }

    public static boolean isHardwareMuxEnabled(Context context) {
        return prefs(context).getBoolean("hardwareMux", true);
    }

    public static void setHardwareMuxEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("hardwareMux", enabled).apply();
    }

    public static void setSaving(Context context, boolean saving) {
        prefs(context).edit().putBoolean("saving", saving).apply();
    }

    public static void markSaveFinished(Context context) {
        prefs(context).edit().putBoolean("saving", false).putBoolean("saveFinished", true).apply();
    }

    public static void clearSaveState(Context context) {
        prefs(context).edit().remove("saving").remove("saveFinished").apply();
    }

    /** The last save's result code; -1 when none was recorded. */
    public static int getSaveResult(Context context) {
        return prefs(context).getInt("saveVideoResult", -1);
    }

    public static void resetSaveResult(Context context) {
        prefs(context).edit().remove("saveVideoResult").apply();
    }
}
