/*
 * Binds LocalAudioFragment's list to its RecyclerView and later clears it. The constructor finds
 * the required view by id and stores it on the fragment. unbind nulls that field and works only
 * once.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

public class LocalAudioFragment_ViewBinding implements Unbinder {
    @UiThread
    public LocalAudioFragment_ViewBinding(LocalAudioFragment target, View source) {
        this.target = target;

        // Throws if recyclerView is absent from the source or is not a RecyclerView, so the
        // fragment's layout must contain it.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalAudioFragment target = this.target;
        // Clearing target first makes any second unbind call fail here rather than null fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }

    private LocalAudioFragment target;
}
