/*
 * Supplies the all-media variant of the shared wall screen: the base wall fragment drives the
 * grid, directory list and touch handling, while this subclass plugs in its presenter, an adapter
 * built on an all-wall delegate, its layout resource and a log tag.
 */
package com.jalralin.appwall.fragment;

import androidx.annotation.NonNull;

import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.appwall.adapter.MediaWallAdapter;
import com.jalralin.baseutils.utils.Logger;
import com.welrolin.screenrecorder.R;

import unnamed.AllWallAdapterDelegate;
import unnamed.AllWallPresenter;
import unnamed.AllWallView;

public class AllWallFragment extends WallFragment<AllWallView, AllWallPresenter> implements AllWallView {
    private final String tag = "AllWallFragment";

    @Override
    protected AllWallPresenter createPresenter(@NonNull AllWallView view) {
        return new AllWallPresenter(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs each visibility change after the base class has already updated its readiness flag
        // and possibly shown the directory list.
        Logger.log(tag, "isVisibleToUser="+isVisibleToUser);
    }

    @Override
    MediaWallAdapter createAdapter(ThumbnailLoader loader) {
        return new MediaWallAdapter(context, new AllWallAdapterDelegate(context, loader));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_wall_layout;
    }

    @Override
    protected String getLogTag() {
        return "AllWallFragment";
    }
}
