/*
 * Video entry point: names VideoEditActivity as the editor and ".mp4" as the cache-copy suffix,
 * and logs a page view on each start. Being this class also turns on the base class's
 * VideoEditorInitHelper steps.
 */
package com.welrolin.screenrecorder.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalralin.instashot.VideoEditActivity;
import com.welrolin.screenrecorder.R;

import unnamed.Analytics;

public class ShareEntryVideoEdit extends ShareEntryActivity {

    @Override
    protected Class getEditorClass() {
        return VideoEditActivity.class;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackPageView("Share/VideoEdit");
    }

    @Override
    public int getLayoutId(){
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
        return ".mp4";
    }
}
