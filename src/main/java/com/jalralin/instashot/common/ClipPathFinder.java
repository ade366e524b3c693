package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.data.AppPreferences;

import java.io.File;

/**
 * Finds the video the guide offers to add: the newest video in the folder videos are saved to.
 */
public class ClipPathFinder {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The path of the newest .mp4 there, or null when there is none. */
    public String findClipPath(Context context) {
        File[] files = new File(AppPreferences.getVideoSaveFolder(context != null ? context : appContext)).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp4") && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest == null ? null : newest.getPath();
    }
}
