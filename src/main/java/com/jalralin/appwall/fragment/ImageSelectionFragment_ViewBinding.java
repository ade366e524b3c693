/*
 * Binds the fragment's ten view fields from the inflated layout and clears them again on unbind.
 * The constructor looks up each id with findRequiredViewAsType, which fails when the view is
 * missing or has another type and names the field in the message. unbind clears the stored target
 * first, so a second call throws IllegalStateException. It then nulls every field, so the fragment
 * holds no views after its view is gone. The ids here must match the fragment's @BindView
 * annotations.
 */
package com.jalralin.appwall.fragment;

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

public class ImageSelectionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind.
   */
  private ImageSelectionFragment target;

  @UiThread
  public ImageSelectionFragment_ViewBinding(ImageSelectionFragment target, View source) {
    this.target = target;

    // Each lookup searches only the source view passed in, normally the fragment's inflated root.
    target.mWallRecyclerView = Utils.findRequiredViewAsType(source, R.id.wallRecyclerView, "field 'mWallRecyclerView'", RecyclerView.class);
    target.mArrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'mArrowImageView'", AppCompatImageView.class);
    target.mNoPhotoTextView = Utils.findRequiredViewAsType(source, R.id.noPhotoTextView, "field 'mNoPhotoTextView'", AppCompatTextView.class);
    target.mDirectoryListView = Utils.findRequiredViewAsType(source, R.id.directoryListView, "field 'mDirectoryListView'", MyRecyclerView.class);
    target.mDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.directoryLayout, "field 'mDirectoryLayout'", DirectoryListLayout.class);
    target.mDirectoryTextView = Utils.findRequiredViewAsType(source, R.id.directoryTextView, "field 'mDirectoryTextView'", AppCompatTextView.class);
    target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
    target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
    target.mPressPreviewTextView = Utils.findRequiredViewAsType(source, R.id.longPressPreviewTextView, "field 'mPressPreviewTextView'", TextView.class);
    target.mSelectDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.selectDirectoryLayout, "field 'mSelectDirectoryLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageSelectionFragment target = this.target;
    // A second unbind fails here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even an exception in the lines below leaves this binding
    // marked as used.
    this.target = null;

    // After this, fragment code that reads these fields gets null; setNoPhotoVisibility checks for
    // that.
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
}
