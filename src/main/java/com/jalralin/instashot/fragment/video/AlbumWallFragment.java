/*
 * Shows the store's music elements as rows and opens an album's song list when a row is tapped.
 * AlbumWallPresenter fills the rows through showDownloadItems; the rows offer no Use action here.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.AlbumWallPresenter;
import com.jalralin.mvp.view.StoreDownloadView;
import com.welrolin.screenrecorder.R;

import java.util.List;

import unnamed.FragmentHelper;

/**
 * The store's music albums (AlbumWallPresenter); an album opens its songs.
 */
public class AlbumWallFragment extends CommonMvpFragment<StoreDownloadView, AlbumWallPresenter>
        implements StoreDownloadView {

    RecyclerView mFeatureRecyclerView;
    private StoreAudioRows<StoreElement> rows;

    @Override
    protected AlbumWallPresenter createPresenter(@NonNull StoreDownloadView view) {
        return new AlbumWallPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_wall_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The rows are built on mFeatureRecyclerView; a tap opens the songs, and onUse gives no
        // listener for any row.
        rows = new StoreAudioRows<>(mFeatureRecyclerView, new StoreAudioRows.Binder<StoreElement>() {
            @Override
            public String title(StoreElement item) {
                // An album shows its title; any other element falls back to its id.
                return item.isAlbum() ? item.getAlbum().title : item.getId();
            }

            @Override
            public void onClick(int position, StoreElement item) {
                Bundle args = new Bundle();
                // The album is passed only as its position in this list, under
                // "Key.Selected.Store.Music", and the details page is added on the back stack.
                args.putInt("Key.Selected.Store.Music", position);
                FragmentHelper.addFragment(mActivity, AlbumDetailsFragment.class, args, true);
            }

            @Override
            public View.OnClickListener onUse(int position, StoreElement item) {
                return null;
            }
        });
        // Called last because it creates the presenter, which then supplies the rows.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showDownloadItems(List<StoreElement> elements) {
        rows.setItems(elements);
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    /**
     * As in AlbumDetailsFragment, this adds the class with this fragment's arguments when none is
     * found, instead of removing a tagged fragment as CommonMvpFragment does.
     */
    public void startFragment(Class<?> cls) {
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
