/*
 * Builds profile file paths by appending a "Video_" or "Image_" prefix to the matching media
 * profile directory and letting FileUtils.buildFilePath add the ".profile" suffix.
 */
package com.jalralin.workspace;

import android.content.Context;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.utils.MediaUtils;

public class ProfilePaths {

    public static String getVideoProfilePath(Context ctx) {
        String dir = MediaUtils.getVideoProfileDir(ctx) + "/Video_";
        return FileUtils.buildFilePath(dir, ".profile");
    }

    public static String getImageProfilePath(Context ctx) {
        String dir = MediaUtils.getImageProfileDir(ctx) + "/Image_";
        return FileUtils.buildFilePath(dir, ".profile");
    }

}
