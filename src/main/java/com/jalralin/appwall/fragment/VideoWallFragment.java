/*
 * Supplies the video variant of the shared wall screen: the base wall fragment builds the grid,
 * directory list and touch handling, and this subclass contributes its presenter, an adapter
 * backed by a video delegate, its layout resource and a log tag.
 */
package com.jalralin.appwall.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.appwall.adapter.MediaWallAdapter;
import com.jalralin.baseutils.utils.Logger;
import com.welrolin.screenrecorder.R;

import unnamed.VideoAdapterDelegate;
import unnamed.VideoWallPresenter;
import unnamed.VideoWallView;

public class VideoWallFragment extends WallFragment<VideoWallView, VideoWallPresenter> implements VideoWallView {
    private final String tag = "VideoWallFragment";

    @Override
    protected VideoWallPresenter createPresenter(@NonNull VideoWallView view) {
        return new VideoWallPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // No extra setup; the base class wires the directory list, grid and touch listener.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logged with the tag field, whose value matches what getLogTag returns, after the base
        // class has updated its state.
        Logger.log(tag, "isVisibleToUser="+isVisibleToUser);
    }

    @Override
    MediaWallAdapter createAdapter(ThumbnailLoader loader) {
        return new MediaWallAdapter(context, new VideoAdapterDelegate(context, loader));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_wall_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoWallFragment";
    }
}
