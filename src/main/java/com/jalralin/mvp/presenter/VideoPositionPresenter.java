/*
 * Lets the user place and zoom one clip inside the canvas and choose its position mode, keeping
 * the view's controls in step. onCreate loads the edited clip, fills the view and builds an
 * EdgeScrollFilter for drags and a ScaleMapper spanning zoom 1 to the clip's fill scale. Drags go
 * through onMove and zoom through setZoomProgress or zoomBy, and each change asks
 * playbackController to redraw. Mode changes go through applyTypeToClips, which rebuilds the
 * ScaleMapper. Slider values are offsets from a centre of 50.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.VideoPositionFragment;
import com.jalralin.mvp.view.TextStyleView;
import com.jalralin.utils.EdgeScrollFilter;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ScaleMapper;

import unnamed.RatioFormatter;
import unnamed.StickerEventMessage;

public class VideoPositionPresenter extends SingleClipEditPresenter<TextStyleView> {
    private EdgeScrollFilter pointHelper;
    private MediaClip mediaClip;
    private ScaleMapper scaleMapper;

    public VideoPositionPresenter(@NonNull TextStyleView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        
        mediaClip = getEditingClip();
        if (mediaClip == null) {
            Logger.log("VideoPositionPresenter", "onPresenterCreated failed: mMediaClip == null");
            // With no clip, setup stops here and pointHelper and scaleMapper stay null.
            return;
        }

        int clipIndex = getEditedClipIndex();
        view.showTextStyleName(getRatioText());
        view.setTextStyleIndex(100);
        // getScaleProgress gives a signed offset and the slider centre is 50, so an offset of -10
        // shows as 40.
        setSeekProgress(getScaleProgress(mediaClip) + 50);
        view.setTextStyleVisible(isVideoWiderThanCanvas(mediaClip));
        view.setTextStyleSize(mediaClip.getPositionMode());
        
        selectClip(clipIndex);
        
        // The drag filter is configured with two sizes, 10 dp and 20 dp converted to pixels.
        pointHelper = new EdgeScrollFilter(
                 MediaUtils.dpToPx(appContext, 10.0F), 
                MediaUtils.dpToPx(appContext, 20.0F));
        scaleMapper = new ScaleMapper();
        scaleMapper.configure(1.0F, getFillScale(mediaClip));
        view.setTextStyleItalic(mediaClipManager.getSize() > 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        view.showTextStyleName(getRatioText());
    }

    private void setSeekProgress(int progress) {
        view.setTextStyleColor(progress);
    }

    public String formatLabel(int progress) {
        // Without a mapper the label is the raw offset from 50: progress 70 reads "20".
        return scaleMapper != null ? 
                String.valueOf(scaleMapper.getDeltaProgress(progress)) : 
                String.valueOf(progress - 50);
    }

    private String getRatioText() {
        // Mode 7 shows no ratio text.
        return mediaClip == null ? "" : 
                mediaClip.getPositionMode() == 7 ? "" : 
                RatioFormatter.format((float) mediaClip.getRatio());
    }

    @Override
    public boolean processApply() {
        Logger.log("VideoPositionPresenter", "点击应用Fit按钮");
        // Without a clip nothing is applied and false is returned.
        if (mediaClip == null) {
            return false;
        }
        
        Analytics.trackEvent(appContext, "VideoEdit", "Apply", "Position", 
                Long.valueOf(mediaClip.getPositionMode()));
        switchClip(getEditedClipIndex());
        view.removeFragment(VideoPositionFragment.class);
        return true;
    }

    public void applyPositionToAllClips() {
        if (mediaClip != null) {
            int position = mediaClip.getPositionMode();
            for (int i = 0; i < mediaClipManager.getSize(); ++i) {
                MediaClip clip = mediaClipManager.getClip(i);
                if (clip == mediaClip) continue;
                
                clip.setPositionMode(position);
                // For modes 3 to 6, a clip whose isVideoWiderThanCanvas result differs from the edited
                // clip falls back to mode 1.
                if (position == 3 || position == 4 || position == 5 || position == 6) {
                    if (isVideoWiderThanCanvas(clip) != isVideoWiderThanCanvas(mediaClip)) {
                        clip.setPositionMode(1);
                    }
                }
                
                // The matrix is reset before the edited clip's scale is copied, then rebuilt from
                // the new mode and scale.
                clip.resetMatrix();
                clip.setScale(mediaClip.getScale());
                clip.updateMatrix();
            }
            
            switchClip(getEditedClipIndex());
            refreshFrame();
        }
    }

    @Override
    public void applyTypeToClips(int position) {
        if (mediaClip == null) {
            Logger.log("VideoPositionPresenter", "changePositionMode failed, mMediaClip == null");
            return;
        }

        // Both helpers run before super.applyTypeToClips, so mediaClip still reports its old mode,
        // which resetDefaultRatio needs in order to detect leaving mode 7.
        syncClipsForMode(position);
        resetDefaultRatio(position);
        
        super.applyTypeToClips(position);
        view.showTextStyleName(getRatioText());
        view.setTextStyleSize(position);
        // Rebuilt because the clip's ratio, and with it the fill scale, may change with the mode.
        scaleMapper = new ScaleMapper();
        scaleMapper.configure(1.0F, getFillScale(mediaClip));
        setSeekProgress(getScaleProgress(mediaClip) + 50);
        refreshFrame();
    }

    private void syncClipsForMode(int position) {
        // Choosing mode 7 on the first clip makes the canvas take that clip's video ratio.
        if (position == 7 && mediaClipManager.getClip(0) == mediaClip) {
            mediaClipManager.setRatio(mediaClip.getVideoRatio());
        }
    }

    private void resetDefaultRatio(int position) {
        // The condition reduces to the new mode not being 7 while the clip is still in mode 7,
        // that is, leaving mode 7; the default ratio then returns to 1.0 and the view value is set
        // to 50.
        if ((position != 7 || mediaClip.getPositionMode() == 7) && 
                position != 7 && mediaClip.getPositionMode() == 7) {
            mediaClipManager.setDefaultRatio(1.0);
            view.setTextStyleAlpha(50);
            view.setTextStyleVisible(isVideoWiderThanCanvas(mediaClip));
        }
    }

    public void setZoomProgress(int progress) {
        if (mediaClip != null) {
            // postScale multiplies, so dividing the target by the current scale lands exactly on
            // the target: at 1.5 with a target of 2.0 the factor is about 1.333.
            mediaClip.postScale(scaleMapper.computeScale(progress) / mediaClip.getScale());
            playbackController.requestRender();
        }
    }

    private boolean isVideoWiderThanCanvas(MediaClip clip) {
        // Clips with an unknown size count as not wider.
        if (clip == null || clip.getVideoWidth() == 0 || clip.getVideoHeight() == 0) {
             return false;
        }

        float ratio = (float) clip.getRatio();
        // In mode 7 the comparison is against a square canvas of ratio 1.0, so a 16:9 video, ratio
        // about 1.78, counts as wider.
        if (clip.getPositionMode() == 7) {
            ratio = 1.0F;
        }

        return clip.getVideoRatio() > ratio;
    }

    public void zoomBy(float factor) {
        if (mediaClip != null) {
            mediaClip.postScale(factor);
            playbackController.requestRender();
        }
    }

    public void onMove(float deltaX, float deltaY) {
        if (mediaClip == null) return;

        // The translation is a fraction of the render rectangle; it is scaled to pixels for the
        // filter, corrected, then divided back. For example, 0.1 of a 1000-pixel width is 100
        // pixels, and a correction of 20 gives 0.12.
        PointF point = mediaClip.getTranslation();
        point.x *= (float) com.jalralin.instashot.data.DisplayInfo.renderRect.width();
        point.y *= (float) com.jalralin.instashot.data.DisplayInfo.renderRect.height();
        
        PointF adjusted = pointHelper.computeScrollCorrection(deltaX, deltaY, point.x, point.y);
        float x = (point.x + adjusted.x) / (float) com.jalralin.instashot.data.DisplayInfo.renderRect.width();
        float y = (point.y + adjusted.y) / (float) com.jalralin.instashot.data.DisplayInfo.renderRect.height();

        mediaClip.setTranslation(x, y);
        playbackController.requestRender();

        view.setTextStyleBold(!pointHelper.isHorizontalEnabled());
        view.setTextStyleEnabled(!pointHelper.isVerticalEnabled());
    }

    public void onDragEnd() {
        // Clears the filter's drag state and both view flags set during the drag.
        pointHelper.reset();
        view.setTextStyleBold(false);
        view.setTextStyleEnabled(false);
    }

    public void getNextClip() {
        view.showTextStyleName(getRatioText());
        view.setTextStyleVisible(isVideoWiderThanCanvas(mediaClip));
        view.setTextStyleSize(mediaClip.getPositionMode());
        
        if (mediaClip.getPositionMode() != 7) {
            view.setTextStyleAlpha(50);
        }
        
        setSeekProgress(getScaleProgress(mediaClip) + 50);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.postSticky(new StickerEventMessage());
    }

    @Override
    public String getTag() {
        return "VideoPositionPresenter";
    }

    /** The zoom at which the clip's picture fills the canvas instead of fitting in it. */
    private static float getFillScale(MediaClip clip) {
        // Ratio of the larger to the smaller of the two aspect ratios: a 16:9 video in a square
        // canvas gives about 1.78, equal ratios give 1, and a non-positive ratio falls back to 1.
        double video = clip.getVideoRatio();
        double canvas = clip.getRatio();
        return video <= 0 || canvas <= 0 ? 1.0F : (float) Math.max(video / canvas, canvas / video);
    }

    /** The clip's zoom as a signed slider offset from the centre. */
    private static int getScaleProgress(MediaClip clip) {
        // Uses a fresh mapper over the same range as scaleMapper, so it also works in onCreate
        // before scaleMapper is built.
        ScaleMapper mapper = new ScaleMapper();
        mapper.configure(1.0F, getFillScale(clip));
        return mapper.getProgress(clip.getScale());
    }
}
