/*
 * Binds the recycler view of an AnimationStickerPanel in the constructor and clears it in unbind.
 * The target reference is nulled on the first unbind, so a second call throws.
 */
package com.jalralin.instashot.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

public class AnimationStickerPanel_ViewBinding implements Unbinder {
    private AnimationStickerPanel target;

    @UiThread
    public AnimationStickerPanel_ViewBinding(AnimationStickerPanel target, View source) {
        this.target = target;

        // Throws if the layout has no recyclerView or that view is not a RecyclerView.
        target.mAnimationRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mAnimationRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnimationStickerPanel target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAnimationRecyclerView = null;
    }
}
