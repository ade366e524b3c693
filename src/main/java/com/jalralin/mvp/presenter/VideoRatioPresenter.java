/*
 * Edits the aspect ratio of the clip returned by getEditingClip, building on
 * SingleClipEditPresenter with seeking turned off. onCreate records that the ratio tool was used,
 * sets the view's opacity value from the clip's position mode and builds an EdgeScrollFilter from
 * 10 dp and 20 dp. applyRatioMode moves every other clip to position mode 1, applies the chosen
 * ratio and a position mode through applyTypeToClips, and picks fit icons from isWiderThanVideo.
 * processApply closes VideoRatioFragment, and onDestroy clears the graphic selection.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.view.VideoRatioView;
import com.jalralin.utils.EdgeScrollFilter;
import com.jalralin.utils.MediaUtils;

public class VideoRatioPresenter extends SingleClipEditPresenter<VideoRatioView> {

    private MediaClip currentClip;
    private EdgeScrollFilter insets;

    public VideoRatioPresenter(@NonNull VideoRatioView view) {
        super(view);
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public String getTag() {
        return "VideoRatioPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.onCreate(intent, bundle, bundle1);
        currentClip = getEditingClip();
        // Without an editing clip, onCreate stops here, so no preference is marked and insets
        // stays null.
        if(currentClip == null) {
            Logger.info(getTag(), "onPresenterCreated failed: mMediaClip == null");
            return;
        }

        AppPreferences.markVideoRatioUsed(appContext);

        // Position mode 7 sets the opacity to -1. Any other mode shows the clip manager's speed as
        // a float.
        view.setOpacity(currentClip.getPositionMode() == 7 ? -1.0F : (float)mediaClipManager.getSpeed());
        insets = new EdgeScrollFilter(MediaUtils.dpToPx(appContext,
                10.0F),
                MediaUtils.dpToPx(appContext,
                        20.0F));
    }


    public boolean isWiderThanVideo() {
       // False when there is no clip or its width or height is zero. Otherwise it compares the
       // clip ratio with the video ratio: a frame of 1.0 over a 16:9 video (about 1.78) gives
       // false, and over a 9:16 video (0.5625) gives true.
       return currentClip == null || currentClip.getWidth() == 0 || currentClip.getHeight() == 0 ? false : currentClip.getRatio() > currentClip.getVideoRatio();
    }

    public int getPositionMode() {
        // Defaults to mode 1 when there is no clip.
        return currentClip == null ? 1 : currentClip.getPositionMode();
    }

    /**
     * 更新显示比例
     */
    protected void updateRatio(int position) {
        // Only mode 7 changes the manager's aspect ratio, setting it to the clip's video ratio.
        // Other modes leave it as it is.
        switch (position) {
            case 7:
                //使用原始比例
                mediaClipManager.setAspectRatio(currentClip.getVideoRatio());
                break;
        }
    }

    @Override
    public void applyTypeToClips(int pos) {
        if (currentClip == null) {
            Logger.info(getTag(), "changePositionMode failed: mMediaClip == null");
            return;
        }
        // The ratio is updated before the superclass applies the mode, and the frame is refreshed
        // last.
        updateRatio(pos);
        super.applyTypeToClips(pos);
        if (pos == 7) {
            view.setOpacity(-1.0F);
        }
        refreshFrame();
    }

    /**
     * 选择比例应用
     */
    public void applyRatioMode(int position, float ratio) {
        view.setColorEnabled(false);

        // Every clip other than the edited one is forced to position mode 1, while the edited clip
        // keeps its own mode.
        for (MediaClipInfo clip : mediaClipManager.getMediaClips()) {
            if (clip != currentClip) {
                if (clip.getPositionMode() != 1) {
                    clip.setPositionMode(1);
                }
            }
        }

        setAspectRatio(ratio);
        // Mode 2 is kept for the edited clip and any other mode becomes 1. With no clip,
        // getPositionMode returns 1 and applyTypeToClips returns early.
        if (getPositionMode() != 2) {
            applyTypeToClips(1);
        } else {
            applyTypeToClips(2);
        }
        // isWiderThanVideo chooses top/bottom icons when true and left/right icons otherwise.
        view.setBackgroundVisible(isWiderThanVideo());
        if (isWiderThanVideo()) {
            view.setBackgroundRes(R.drawable.icon_ratio_fittop);
            view.setColorRes(R.drawable.icon_ratio_fitbotton);
        } else {
            view.setBackgroundRes(R.drawable.icon_arrow_fitleft);
            view.setColorRes(R.drawable.icon_arrow_fitright);
        }
    }


    @Override
    public boolean processApply() {
        // Closing the fragment is the whole apply step, and returning true reports that it was
        // handled.
        view.removeFragment(VideoRatioFragment.class);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        graphicItemManager.clearSelection();
    }


}
