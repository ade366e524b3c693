package com.jalralin.instashot.data;

import android.content.Context;

/**
 * The state of one import: whether it is under way.
 */
public class SessionPrefs {
    private static final String NAME = "session_prefs";

    public static void resetState(Context context) {
        // clear() drops every key in this file, not only "state".
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void setStateFlag(Context context, boolean flag) {
        // Writes into the same file that resetState empties.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean("state", flag).apply();
    }
}
