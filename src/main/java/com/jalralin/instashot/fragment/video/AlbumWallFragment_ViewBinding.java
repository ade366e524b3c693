/*
 * Binds the AlbumWallFragment's feature list to its RecyclerView and clears that binding again.
 * The constructor looks up the view by id on the source and stores it in the fragment's field.
 * unbind nulls the field and can only be called once.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

public class AlbumWallFragment_ViewBinding implements Unbinder {
    @UiThread
    public AlbumWallFragment_ViewBinding(AlbumWallFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if feature_recyclerView is missing from the source or is
        // not a RecyclerView.
        target.mFeatureRecyclerView = Utils.findRequiredViewAsType(source, R.id.feature_recyclerView, "field 'mFeatureRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumWallFragment target = this.target;
        // The target is cleared before the field is nulled, so a second unbind fails here instead
        // of touching a fragment whose bindings are already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFeatureRecyclerView = null;
    }

    private AlbumWallFragment target;
}
