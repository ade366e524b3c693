/*
 * Shows the store's elements as titled rows with no Use button. A tap opens
 * SoundEffectDetailsFragment on the activity, passing the row's position under
 * "Key.Selected.Store.Effect". Elements that are not sound-effect groups show their id as title.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.store.element.SoundEffectGroup;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.SoundEffectWallPresenter;
import com.jalralin.mvp.view.ISoundEffectWallView;
import com.welrolin.screenrecorder.R;

import java.util.List;

import unnamed.FragmentHelper;

/**
 * The store's sound effect groups (SoundEffectWallPresenter); a group opens its sounds.
 */
public class SoundEffectWallFragment extends CommonMvpFragment<ISoundEffectWallView, SoundEffectWallPresenter>
        implements ISoundEffectWallView {

    RecyclerView mEffectRecyclerView;
    private StoreAudioRows<StoreElement> rows;

    @Override
    protected SoundEffectWallPresenter createPresenter(@NonNull ISoundEffectWallView view) {
        return new SoundEffectWallPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sound_effect_wall_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // StoreAudioRows sets the list's layout manager and attaches itself as the adapter.
        rows = new StoreAudioRows<>(mEffectRecyclerView, new StoreAudioRows.Binder<StoreElement>() {
            @Override
            public String title(StoreElement item) {
                // Only sound-effect groups have a title; any other element falls back to its id.
                return item.isSoundEffectGroup() ? item.asSoundEffectGroup().title : item.getId();
            }

            @Override
            public void onClick(int position, StoreElement item) {
                Bundle args = new Bundle();
                // The row position is sent, not the element's id.
                args.putInt("Key.Selected.Store.Effect", position);
                FragmentHelper.addFragment(mActivity, SoundEffectDetailsFragment.class, args, true);
            }

            @Override
            public View.OnClickListener onUse(int position, StoreElement item) {
                // Null hides the Use button on every row of this list.
                return null;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setEffectList(List<StoreElement> elements) {
        // The elements are copied into the adapter, and null clears the list.
        rows.setItems(elements);
    }

    public boolean isFragmentAttached(Class<?> cls) {
        return FragmentHelper.findFragment(mActivity, cls) != null;
    }

    public void startFragment(Class<?> cls) {
        // cls is added with this panel's arguments only when the activity does not already hold
        // it.
        if (!isFragmentAttached(cls)) {
            FragmentHelper.addFragment(mActivity, cls, getArguments(), true);
        }
    }
}
