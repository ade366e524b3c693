/*
 * Shows thumbnails of up to the first six media clips in the view's image slots, filling the slots
 * from the last one backwards. Each shown slot is made visible and loaded through the shared
 * thumbnail cache at a 72 dp square size.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.view.ImageHolderView;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.VideoThumbnailCache;

import java.util.LinkedList;

import unnamed.BasePresenter;

public class VideoApplyAllPresenter
        extends BasePresenter<ImageHolderView> {
  private final String tag = "VideoApplyAllPresenter";
  private final int iconSizePx;

  private VideoThumbnailCache imageLoader;
  private MediaClipManager clipManager;

  public VideoApplyAllPresenter(@NonNull ImageHolderView view) {
    super(view);

    iconSizePx = MediaUtils.dpToPx(mContext, 72.0F);
    imageLoader = VideoThumbnailCache.getInstance();
    clipManager = MediaClipManager.getInstance(mContext);
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle launchBundle) {
    super.onCreate(intent, savedInstanceState, launchBundle);

    LinkedList<MediaClip> clips = clipManager.getMediaClips();
    // With three clips, clip 0 goes to slot 5, clip 1 to slot 4 and clip 2 to slot 3. Slots the
    // view does not return are skipped.
    for (int i = 0; i < Math.min(clips.size(), 6); i++) {
      ImageView imageView = view.getImageView(reverseIndex(i));
      if (imageView != null) {
        imageView.setVisibility(View.VISIBLE);
        imageLoader.loadImage(clips.get(i), imageView, iconSizePx, iconSizePx);
      }
    }
  }

  // 缩略图从最后一个位置开始倒序填充
  private int reverseIndex(int index) {
    return 5 - index;
  }

  @Override
  public String getTag() {
    return tag;
  }
}
