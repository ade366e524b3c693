/*
 * Draft manager for video editing, rooted at the video profile directory. On creation it moves any
 * draft JSON held in AppPreferences into the video profile file and clears the preference, so the
 * stored copy is used once.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.MediaUtils;
import com.jalralin.workspace.config.VideoProjectProfile;

/**
 * Manage the video editing draft
 */
public class VideoDraftManager extends BaseDraftManager<VideoProjectProfile> {

    private final String tag = "VideoDraftManager";

    public VideoDraftManager(Context context) {
        super(context, MediaUtils.getVideoProfileDir(context));
    }

    @Override
    protected void clearStaleState(Context context) {
        String draftJson = AppPreferences.getVideoDraftJson(context);
        // When no JSON is stored, the existing profile file is left as it is.
        if (TextUtils.isEmpty(draftJson)) {
            return;
        }

        String path = ProfilePaths.getVideoProfilePath(context);
        FileUtils.writeText(path, draftJson);
        AppPreferences.setVideoDraftJson(context, null);
    }

}
