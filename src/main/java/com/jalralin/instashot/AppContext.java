package com.jalralin.instashot;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own; the application sets
 * it once at start through {@link #init(Context)}.
 */
public class AppContext {
    private static Context context;

    public static void init(Context c) {
        // Prefers the application context, so the static field never keeps a screen alive; c
        // itself is kept only when it has none.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }
}
