/*
 * Supplies the image variant of the shared wall screen: the base wall fragment builds the grid,
 * directory list and touch handling, and this subclass contributes its presenter, an adapter
 * backed by an image delegate, its layout resource and a log tag.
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

import unnamed.ImageAdapterDelegate;
import unnamed.ImageWallPresenter;
import unnamed.ImageWallView;

public class ImageWallFragment extends WallFragment<ImageWallView, ImageWallPresenter> implements ImageWallView {

    @Override
    protected ImageWallPresenter createPresenter(@NonNull ImageWallView view) {
        return new ImageWallPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the base setup, which wires the directory list and the four-column
        // grid.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logged after the base class has handled the visibility change, tagged with the name from
        // getLogTag.
        Logger.log(getLogTag(), "isVisibleToUser="+isVisibleToUser);
    }

    @Override
    MediaWallAdapter createAdapter(ThumbnailLoader loader) {
        return new MediaWallAdapter(context, new ImageAdapterDelegate(context, loader));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_wall_layout;
    }

    @Override
    protected String getLogTag() {
        return "ImageWallFragment";
    }
}
