/*
 * Lists the songs of one store album through StoreAudioRows and passes taps to
 * AlbumDetailsPresenter. The selected row lives in rows.selected: a tap sets it before the
 * presenter is called, the presenter reads it through getItemPosition, and showProgress overwrites
 * it. A remote song is downloaded and then selected; a local one also gets a Use action through
 * LocalAudioFragment.useAudio.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter;
import com.jalralin.mvp.view.StoreItemListView;
import com.welrolin.screenrecorder.R;

import java.util.List;

import unnamed.FragmentHelper;

/**
 * The songs of one album (args "Key.Selected.Store.Music"): a tap plays a song (a remote one is
 * downloaded first), Use puts a downloaded song on the video (AlbumDetailsPresenter).
 */
public class AlbumDetailsFragment extends CommonMvpFragment<StoreItemListView, AlbumDetailsPresenter>
        implements StoreItemListView {

    private StoreAudioRows<MusicElement> rows;

    @Override
    protected AlbumDetailsPresenter createPresenter(@NonNull StoreItemListView view) {
        return new AlbumDetailsPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_audio_list_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // The binder touches rows only inside click callbacks, which run after this assignment has
        // completed.
        rows = new StoreAudioRows<>(list, new StoreAudioRows.Binder<MusicElement>() {
            @Override
            public String title(MusicElement item) {
                return item.title;
            }

            @Override
            public void onClick(int position, MusicElement item) {
                rows.selected = position;
                // A remote song first has its download started, and is then selected like a local
                // one.
                if (item.isRemote()) {
                    mPresenter.processDownloadMediaItem(item);
                }
                mPresenter.processSelectedMediaItem(item);
            }

            @Override
            public View.OnClickListener onUse(int position, MusicElement item) {
                // A remote song returns no listener; a local one hands its local file path to
                // LocalAudioFragment.useAudio.
                return item.isRemote() ? null : v -> LocalAudioFragment.useAudio(item.getLocalPath());
            }
        });
        // Called last because it creates mPresenter, which the binder's callbacks use.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showStoreItems(List<MusicElement> items) {
        rows.setItems(items);
    }

    @Override
    public void showProgress(int progress) {
        // The presenter's value becomes rows.selected, and then every row is rebound.
        rows.selected = progress;
        rows.notifyDataSetChanged();
    }

    @Override
    public void showItemError(int index) {
        rows.notifyItemChanged(index);
    }

    @Override
    public void showItemCount(int count) {
        rows.notifyItemChanged(count);
    }

    @Override
    public void updateItemRange(int start, int end) {
        rows.notifyItemChanged(end);
    }

    /** A PlaybackStateCompat state. */
    @Override
    public void showSelectedItem(int index) {
        rows.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition() {
        return rows.selected;
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    /**
     * Unlike CommonMvpFragment's version, which removes the fragment tagged with the class name,
     * this one adds the class through FragmentHelper with this fragment's own arguments. It does
     * so only when FragmentHelper finds no fragment of that class, so repeated calls add just one.
     */
    public void startFragment(Class<?> cls) {
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
