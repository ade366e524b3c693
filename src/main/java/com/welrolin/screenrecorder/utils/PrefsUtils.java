/*
 * Reads and writes the package's default SharedPreferences. The methods ending in 2 reach them
 * through ScreenRecorderApp.getAppContext(). The rest take a Context and prefer its application
 * context, so a short-lived activity is not kept by the preferences. All writes use apply(), which
 * updates memory at once and writes to disk in the background.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

/**
 * The app's settings store: the default shared preferences.
 */
public class PrefsUtils {
    public static void putBoolean2(String key, boolean bool) {
        PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean(key, bool).apply();
    }
    
    public static boolean getBoolean2(String key, boolean bool) {
        return PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getBoolean(key, bool);
    }
    
    public static void putString2(String key, String str) {
        PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit().putString(key, str).apply();
    }
    
    public static String getString2(String key, String str) {
        return PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getString(key, str);
    }
    
    public static void putLong2(String key, long n) {
        PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit().putLong(key, n).apply();
    }
    
    public static long getLong2(String key, long n) {
        return PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getLong(key, n);
    }

    private static final String KEY_LANGUAGE_INDEX = "LanguageIndex";

    public static SharedPreferences getPreferences(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public static SharedPreferences getPrefs(Context context) {
        // Alias of getPreferences with identical behaviour.
        return getPreferences(context);
    }

    /** The chosen language as an index into AppConstants.languageNames; -1 means "auto". */
    public static int getLanguageIndex(Context context) {
        return getPreferences(context).getInt(KEY_LANGUAGE_INDEX, -1);
    }

    public static void setLanguageIndex(Context context, int index) {
        getPreferences(context).edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
    }
}
