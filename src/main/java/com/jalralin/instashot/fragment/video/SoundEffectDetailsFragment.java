/*
 * Lists the sounds of one effect group through StoreAudioRows and keeps the row highlight in
 * rows.selected, which both a tap and the presenter write. A tap on a row asks for a download
 * first when the sound is a cloud one, then asks the presenter to play it. Only non-cloud rows get
 * a Use button, which hands the file path to LocalAudioFragment.useAudio. Presenter callbacks for
 * playback and downloads redraw either the whole list or the one row named by index.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.store.element.SoundEffectItem;
import com.jalralin.mvp.presenter.SoundEffectDetailsPresenter;
import com.jalralin.mvp.view.ISoundEffectDetailsView;
import com.welrolin.screenrecorder.R;

import java.util.List;

import unnamed.FragmentHelper;

/**
 * The sounds of one effect group (args "Key.Selected.Store.Effect"): a tap plays a sound (a cloud
 * one is downloaded first), Use puts it on the video (SoundEffectDetailsPresenter).
 */
public class SoundEffectDetailsFragment extends CommonMvpFragment<ISoundEffectDetailsView, SoundEffectDetailsPresenter>
        implements ISoundEffectDetailsView {

    /**
     * Created in onViewCreated before super, so callbacks made during super.onViewCreated find it
     * non-null.
     */
    private StoreAudioRows<SoundEffectItem> rows;

    @Override
    protected SoundEffectDetailsPresenter createPresenter(@NonNull ISoundEffectDetailsView view) {
        return new SoundEffectDetailsPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_audio_list_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.recyclerView);
        rows = new StoreAudioRows<>(list, new StoreAudioRows.Binder<SoundEffectItem>() {
            @Override
            public String title(SoundEffectItem item) {
                return item.title;
            }

            @Override
            public void onClick(int position, SoundEffectItem item) {
                // The highlight moves before playback is asked for; it shows once the list is
                // redrawn, for example by setPlaybackState.
                rows.selected = position;
                if (item.isCloud()) {
                    // For a cloud sound the presenter receives the download request first and the
                    // play request second.
                    mPresenter.downloadAudioItem(item);
                }
                mPresenter.playAudioItem(item);
            }

            @Override
            public View.OnClickListener onUse(int position, SoundEffectItem item) {
                // The Use listener is built at each bind, so a row gains its button when it is
                // rebound, as onDownloadSuccess does, once isCloud reports false.
                return item.isCloud() ? null : v -> LocalAudioFragment.useAudio(item.getFilePath());
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setEffectList(List<SoundEffectItem> items) {
        rows.setItems(items);
    }

    @Override
    public void setSelectedItem(int index) {
        // -1, or an index past the list, leaves no row highlighted because no position matches it.
        rows.selected = index;
        rows.notifyDataSetChanged();
    }

    @Override
    public void setPlaybackState(int state) {
        // The state value is not used; every row is redrawn.
        rows.notifyDataSetChanged();
    }

    @Override
    public void updateDownloadProgress(int progress, int index) {
        // Only the row at index is rebound, and these rows show no progress value.
        rows.notifyItemChanged(index);
    }

    @Override
    public void onDownloadSuccess(int index) {
        rows.notifyItemChanged(index);
    }

    @Override
    public void onDownloadFailed(int index) {
        rows.notifyItemChanged(index);
    }

    @Override
    public int getFontCount() {
        // Returns the highlighted row index, or -1 before any choice.
        return rows.selected;
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
