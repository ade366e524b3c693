/*
 * Binds SoundEffectWallFragment's effect list to its RecyclerView and clears that binding. The
 * constructor finds the required view on the source by id and assigns it to the fragment. unbind
 * releases the reference and can run only once per binding.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

public class SoundEffectWallFragment_ViewBinding implements Unbinder {
    @UiThread
    public SoundEffectWallFragment_ViewBinding(SoundEffectWallFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if effect_recyclerView is missing or has another type, so
        // the fragment's layout must supply it.
        target.mEffectRecyclerView = Utils.findRequiredViewAsType(source, R.id.effect_recyclerView, "field 'mEffectRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SoundEffectWallFragment target = this.target;
        // target is cleared before the field, so calling unbind twice throws instead of acting on
        // released bindings.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEffectRecyclerView = null;
    }

    private SoundEffectWallFragment target;
}
