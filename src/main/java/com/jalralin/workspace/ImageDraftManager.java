/*
 * Draft manager for image editing, rooted at the image profile directory from MediaUtils. It has
 * no stale state to clear on creation.
 */
package com.jalralin.workspace;

import android.content.Context;

import com.jalralin.utils.MediaUtils;
import com.jalralin.workspace.config.ImageProjectProfile;

/**
 * Manage the pic editing draft
 */
public class ImageDraftManager extends BaseDraftManager<ImageProjectProfile> {

    private final String tag = "ImageDraftManager";

    public ImageDraftManager(Context context) {
        super(context, MediaUtils.getImageProfileDir(context));
    }

    @Override
    protected void clearStaleState(Context context) {

    }
}
