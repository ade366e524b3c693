/*
 * Binds VideoTextFontPanel's font list to its RecyclerView and clears it again. The constructor
 * looks up the required view by id on the source and sets the panel's field. unbind nulls that
 * field and throws if called again.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

public class VideoTextFontPanel_ViewBinding implements Unbinder {
    @UiThread
    public VideoTextFontPanel_ViewBinding(VideoTextFontPanel target, View source) {
        this.target = target;

        // Throws if font_recyclerView is not in the source or is not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoTextFontPanel target = this.target;
        // target is nulled before the field, so a second unbind throws instead of clearing
        // bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }

    private VideoTextFontPanel target;
}
