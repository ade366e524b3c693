/*
 * Hosts four source panels in one child container and swaps them from the tab buttons; each swap
 * replaces the panel before it and passes on this fragment's own arguments. A video picked in one
 * of the panels arrives through showPhoto and opens VideoAudioCutFragment on the activity with the
 * chosen Uri under "Key.Selected.Uri".
 */
package com.jalralin.instashot.fragment.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.presenter.MusicBrowserPresenter;
import com.jalralin.mvp.view.PhotoSelectView;
import com.welrolin.screenrecorder.R;

import unnamed.FragmentHelper;

/**
 * Where the video's sounds come from: the device's music, the store's albums and sound effects,
 * or the sound of another video. A video picked there (MusicBrowserPresenter hears it) opens the
 * panel that cuts its sound.
 */
public class MusicBrowserFragment extends CommonMvpFragment<PhotoSelectView, MusicBrowserPresenter>
        implements PhotoSelectView {

    @Override
    protected MusicBrowserPresenter createPresenter(@NonNull PhotoSelectView view) {
        return new MusicBrowserPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_browser_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.music_local_btn).setOnClickListener(v -> showPanel(LocalAudioFragment.class));
        view.findViewById(R.id.music_album_btn).setOnClickListener(v -> showPanel(AlbumWallFragment.class));
        view.findViewById(R.id.music_effect_btn).setOnClickListener(v -> showPanel(SoundEffectWallFragment.class));
        view.findViewById(R.id.music_video_btn).setOnClickListener(v -> showPanel(VideoPickerFragment.class));
        super.onViewCreated(view, savedInstanceState);
        // On first creation the local audio panel is shown; after a restore, the child manager
        // brings back the panel that was showing, so none is added over it.
        if (savedInstanceState == null) {
            showPanel(LocalAudioFragment.class);
        }
    }

    private void showPanel(Class<? extends Fragment> panelClass) {
        // A new instance is made on each tap, so a panel's state is not kept between tabs.
        Fragment panel = Fragment.instantiate(requireContext(), panelClass.getName(), getArguments());
        // commitNowAllowingStateLoss runs at once and doesn't throw if state was already saved, so
        // a tap just before the activity stops still swaps the panel.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.music_panel_container, panel, panelClass.getName())
                .commitNowAllowingStateLoss();
    }

    /** A video was picked: its sound is cut in its own panel. */
    @Override
    public void showPhoto(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("Key.Selected.Uri", uri);
        FragmentHelper.addFragment(mActivity, VideoAudioCutFragment.class, args, true);
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        // A class already found in the activity is not added again, so repeated calls open at most
        // one copy.
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
