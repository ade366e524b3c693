/*
 * Decides whether to show a rating prompt and which kind. It reads counters from the default
 * preferences, the prompt type from Settings2.getRateType, the drawing and brush state from
 * ScreenRecorderApp, the locale and a remote config flag. It returns -1 for no prompt, otherwise
 * the type, 1 or 2.
 */
package com.welrolin.screenrecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.util.Locale;

import unnamed.AppConfig;

public class RateHelper {
    private static boolean isIndonesia = false;
    
    /**
     * Checks the JVM default locale first, then the locale in the resources' configuration.
     */
    public static boolean isIndonesianUser(Context context) {
        final Locale loc = Locale.getDefault();
        if (isIndonesianLocale(loc)) {
            return true;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration != null && isIndonesianLocale(configuration.locale);
    }
    
    private static boolean isIndonesianLocale(Locale loc) {
        try {
            if (loc != null) {
                String country = loc.getCountry();
                String language = loc.getLanguage();
                // Matches country "ID" in any case, or a language code beginning with "in".
                if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")) {
                    return true;
                }
                if (!TextUtils.isEmpty(language) && language.toLowerCase().startsWith("in")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static int getRatePrompt(Activity context, boolean sync) {
        return decideRatePrompt(context, sync, true);
    }
    
    /**
     * The prompt is due when saveSucsCountForRate is at least showRateCount + 1. With
     * showRateCount 1, for example, two saves are needed, so each prompt shown raises the bar by
     * one. sync forces the check below that bar. Drawing or brush mode always blocks it, and
     * "hasRated" true, or a type other than 1 or 2, returns -1.
     */
    public static int decideRatePrompt(Activity context, boolean sync, boolean updateCount) {
        boolean hasRate = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getBoolean("hasRated", false);

        if (hasRate) {
            return -1;
        }
        int showRateCount = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getInt("showRateCount", 0);

        int type = Settings2.getRateType();
        int rateType = -1;
        if ((type == 1) || (type == 2)) {
            int actionCount = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).getInt("saveSucsCountForRate", 0);

            if (((actionCount >= showRateCount + 1) || sync) && (!ScreenRecorderApp.getInstance().isDrawingEnabled() && !ScreenRecorderApp.getInstance().isBrushEnabled())) {
                if (actionCount >= showRateCount + 1) {
                    // preLaunchTime is stamped only when the count bar is met, not when the prompt
                    // is forced by sync.
                    PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit().putLong("preLaunchTime", System.currentTimeMillis()).apply();
                }
                if (!isIndonesianUser(ScreenRecorderApp.getAppContext())) {
                    rateType = type;
                } else if (AppConfig.getConfig().optBoolean("newEnableRateInIndon")) {
                    rateType = type;
                }

                // Counters advance and reset even when rateType stays -1 for Indonesian users.
                if (updateCount) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ScreenRecorderApp.getAppContext()).edit();
                    editor.putInt("showRateCount", showRateCount + 1);
                    editor.putInt("saveSucsCountForRate", 0);
                    editor.apply();
                }
            }
        }
        return rateType;
    }
}
