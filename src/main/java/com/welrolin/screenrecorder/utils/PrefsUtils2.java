package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store: the default shared preferences, the same file that PrefsUtils writes.
 */
public class PrefsUtils2 {

    private static final String KEY_LANGUAGE_INDEX = "LanguageIndex";

    public static SharedPreferences getPreferences(Context context) {
        // The application context keeps the activity out of the lookup; the given context serves
        // when there is none.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /**
     * Same store as getPreferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    /** The chosen language as an index into AppConstants.languageNames; -1 means "auto". */
    public static int getLanguageIndex(Context context) {
        // -1 when never set.
        return getPreferences(context).getInt(KEY_LANGUAGE_INDEX, -1);
    }

    public static void setLanguageIndex(Context context, int index) {
        getPreferences(context).edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
    }
}
