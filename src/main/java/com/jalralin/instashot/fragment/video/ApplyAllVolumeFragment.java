/*
 * A dialog offering to apply the current volume setting to every clip, with a small fan of clip
 * thumbnails. onViewCreated computes the thumbnail size, wires the clicks, positions the apply
 * panel and fills the thumbnails from MediaClipManager. Tapping the apply panel dismisses the
 * dialog and posts an ApplyVolumeToAllEvent; tapping anywhere else on the root only dismisses it.
 * Thumbnails go into the children of imageContainer in reverse order, up to six clips.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.VideoThumbnailCache;
import com.jalralin.utils.EventBusHelper;
import com.welrolin.screenrecorder.R;

import java.util.LinkedList;

import unnamed.ApplyVolumeToAllEvent;

public class ApplyAllVolumeFragment extends CommonDialogFragment {
    private FrameLayout imageContainer;
    private ConstraintLayout applyAllLayout;
    /**
     * Edge length in pixels of each loaded thumbnail, 72 dp converted for the current density.
     */
    private int thumbSize;

    @Override
    protected DialogContentBuilder configure(DialogContentBuilder builder) {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_all_volume, container, false);
    }

    @Override
    public int getTheme() {
        // The theme comes from the com.jalralin.instashot R class, not the R class used for the
        // layout.
        return com.jalralin.instashot.R.style.Volume_Apply_All_Dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbSize = MediaUtils.dpToPx(localizedContext, 72.0f);
        imageContainer = view.findViewById(R.id.imageFrameLayout);
        applyAllLayout = view.findViewById(R.id.applyAllConstraintLayout);
        bindClickListeners(view);
        final int screenSize = MediaUtils.getScreenMinSize(localizedContext);
        final int dialogSize = DimensionUtils.dpToPx(localizedContext, 296.0f);
        final int margin = DimensionUtils.dpToPx(localizedContext, 8.0f);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) applyAllLayout.getLayoutParams();
        // Right margin = half the gap between the screen's shorter side and the 296 dp dialog
        // width, plus 8 dp. On a 1080 px short side at 3x density: (1080 - 888) / 2 + 24 = 120 px.
        params.rightMargin = (screenSize - dialogSize) / 2 + margin;
        fillThumbnails();
    }

    private void bindClickListeners(final View rootView) {
        applyAllLayout.setOnClickListener(this::onApplyAllClick);
        // The root view gets the close handler, so a tap outside the apply panel dismisses without
        // applying.
        rootView.setOnClickListener(this::onCloseClick);
    }

    private void onApplyAllClick(final View view) {
        // Dismissal errors are printed and swallowed so the event below is still posted.
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted with postSticky through the helper after the dialog closes; the event carries no
        // data.
        EventBusHelper.getInstance().postSticky(new ApplyVolumeToAllEvent());
    }

    private void onCloseClick(final View view) {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getThumbView(final int index) {
        // Returns null for a missing container or an index out of range, so a layout with fewer
        // than six children just skips those thumbnails.
        if (imageContainer == null
                || index < 0
                || index >= imageContainer.getChildCount()) {
            return null;
        }

        return (ImageView) imageContainer.getChildAt(index);
    }

    private void fillThumbnails() {
        final MediaClipManager clipManager = MediaClipManager.getInstance(localizedContext);
        final LinkedList<MediaClip> clips = clipManager.getMediaClips();
        // At most six clips are shown even when the project has more; clips past index 5 get no
        // thumbnail.
        for (int i = 0; i < Math.min(clips.size(), 6); i++) {
            // Clip i goes into child 5 - i, so with three clips, clips 0, 1 and 2 fill children 5,
            // 4 and 3, and the lower children keep their layout visibility.
            final ImageView imageView = getThumbView(mirrorIndex(i));
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                VideoThumbnailCache.getInstance().loadImage(clips.get(i), imageView, thumbSize, thumbSize);
            }
        }
    }

    private int mirrorIndex(final int index) {
        // Only maps 0..5 onto 5..0; larger inputs give negative indexes, which getThumbView
        // rejects.
        return 5 - index;
    }
}
