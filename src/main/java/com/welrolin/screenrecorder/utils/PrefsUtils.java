package com.welrolin.screenrecorder.utils;

import android.preference.PreferenceManager;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

public class PrefsUtils {
    public static void putBoolean2(String key, boolean bool) {
        // apply() writes asynchronously, so a read right after returns the new value from memory
        // but the disk write may still be pending.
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
}
