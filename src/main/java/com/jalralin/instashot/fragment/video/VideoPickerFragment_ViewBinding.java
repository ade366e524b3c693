/*
 * Binds the ten views VideoPickerFragment needs for its media wall and folder picker, then
 * releases them. The constructor looks up each view by id on the source view and assigns it, cast
 * to the declared type, to the matching fragment field. unbind clears the stored target first and
 * then nulls each field, so the fragment holds no view references after its view is destroyed.
 * Construction and unbind are marked to run on the UI thread, and unbind can succeed only once per
 * binding.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.welrolin.screenrecorder.R;

import butterknife.internal.Utils;

public class VideoPickerFragment_ViewBinding implements Unbinder {
    @UiThread
    public VideoPickerFragment_ViewBinding(VideoPickerFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, so the layout must
        // supply all ten views, and the first missing one stops binding there.
        target.mWallRecyclerView = Utils.findRequiredViewAsType(source, R.id.wallRecyclerView, "field 'mWallRecyclerView'", RecyclerView.class);
        target.mArrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'mArrowImageView'", AppCompatImageView.class);
        target.mNoPhotoTextView = Utils.findRequiredViewAsType(source, R.id.noPhotoTextView, "field 'mNoPhotoTextView'", AppCompatTextView.class);
        // The directory list must be a MyRecyclerView and the directory layout a
        // DirectoryListLayout; a plain RecyclerView or layout in their place fails the cast.
        target.mDirectoryListView = Utils.findRequiredViewAsType(source, R.id.directoryListView, "field 'mDirectoryListView'", MyRecyclerView.class);
        target.mDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.directoryLayout, "field 'mDirectoryLayout'", DirectoryListLayout.class);
        target.mDirectoryTextView = Utils.findRequiredViewAsType(source, R.id.directoryTextView, "field 'mDirectoryTextView'", AppCompatTextView.class);
        target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        // The field name and the id differ here: mPressPreviewTextView is bound to
        // longPressPreviewTextView.
        target.mPressPreviewTextView = Utils.findRequiredViewAsType(source, R.id.longPressPreviewTextView, "field 'mPressPreviewTextView'", TextView.class);
        target.mSelectDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.selectDirectoryLayout, "field 'mSelectDirectoryLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoPickerFragment target = this.target;
        // A second unbind throws here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here; a field added to one list must be
        // added to the other too.
        target.mWallRecyclerView = null;
        target.mArrowImageView = null;
        target.mNoPhotoTextView = null;
        target.mDirectoryListView = null;
        target.mDirectoryLayout = null;
        target.mDirectoryTextView = null;
        target.mMoreWallImageView = null;
        target.mWallBackImageView = null;
        target.mPressPreviewTextView = null;
        target.mSelectDirectoryLayout = null;
    }

    private VideoPickerFragment target;
}
