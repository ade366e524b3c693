/*
 * Image entry point: the base class handles permission and intent resolution, and this class names
 * ImageEditActivity as the editor, ".jpg" as the cache-copy suffix and logs a page view on each
 * start.
 */
package com.welrolin.screenrecorder.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalralin.instashot.ImageEditActivity;
import com.welrolin.screenrecorder.R;

import unnamed.Analytics;

public class ShareEntryPhotoEdit extends ShareEntryActivity {
    @Override
    protected Class getEditorClass() {
        return ImageEditActivity.class;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackPageView("Share/PhotoEdit");
    }

    @Override
    public int getLayoutId(){
        // Uses the same layout as the video entry.
        return R.layout.activity_share_entry_video_edit;
    }

    @Override
    public void initDatas(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    protected String getFileSuffix() {
        return ".jpg";
    }
}
