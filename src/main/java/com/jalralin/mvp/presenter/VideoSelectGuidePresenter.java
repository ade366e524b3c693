/*
 * Loads one media file whose path comes from ClipPathFinder and inserts it into both the clip list
 * and the player, just after the current clip. The constructor takes the shared player and
 * clip-manager instances, and onCreate restores the current index from saved state.
 * loadSelectedVideo checks that the file exists, fixes the insert position, and passes the file's
 * URI to PlayerHelper. PlayerHelper's listener callbacks then drive the view: the playing flag is
 * set on start, the clip is inserted once it is created, and the flag is cleared with the new
 * total duration shown once the clip is ready. An image is given a fixed three-second length
 * before it is accepted.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.BlankClipSetupException;
import com.jalralin.instashot.common.ClipPathFinder;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.AudioSelectView;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.concurrent.TimeUnit;

import unnamed.BasePreviewPresenter;

public class VideoSelectGuidePresenter extends BasePreviewPresenter<AudioSelectView> {

    private final String TAG = "VideoSelectGuidePresenter";
    private MediaClipManager clipList;
    private VideoPlayerManager timeline;
    /**
     * Index restored from saved state, or 0 when there is none; it is used only to pick where the
     * new clip is inserted.
     */
    private int currentClipIndex;

    public VideoSelectGuidePresenter(@NonNull AudioSelectView view) {
        super(view);
        // Initialized with the context before loadSelectedVideo creates a ClipPathFinder and calls
        // findClipPath.
        ClipPathFinder.init(mContext);
        timeline = VideoPlayerManager.getInstance();
        clipList = MediaClipManager.getInstance(mContext);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);

        currentClipIndex = readClipIndex(savedInstanceState);
    }

    private int readClipIndex(Bundle savedInstanceState) {
        // A missing bundle or key gives 0, so a fresh presenter inserts after the first clip if at
        // least one clip exists.
        return savedInstanceState != null ? savedInstanceState.getInt("Key.Current.Clip.Index", 0) : 0;
    }

    private void setupClip(MediaClip clip, int index) {
        // The track type is read before addClip, so the ratio and type come from the list as it
        // was before this insertion.
        int clipType = clipList.getTrackType();
        clipList.addClip(index, clip);

        float currRatio = clipList.getRatioForType(clipType);
        clip.setUseDefaultRatio(true);
        clip.setRatio(currRatio);
        clip.setTrackType(clipType);
        clip.setBackground(AppPreferences.getClipBackground(mContext));
        clip.setBackgroundBlur(AppPreferences.getClipBackgroundBlur(mContext));
        // Layout is updated last so that it reflects the ratio and background set just above.
        clip.updateLayout();
    }

    private void addClipToTimeline(MediaClip clip, int index) {
        setupClip(clip, index);

        // The player receives the clip only after the manager holds it, so both lists agree at
        // this index; playback then jumps to the new clip's start.
        timeline.addClip(clip, index);
        timeline.seekTo(index, 0L, true);
        mView.showAudioPosition(index, 0L);
    }

    private long getGuideDurationUs() {
        // Three seconds, or 3,000,000 microseconds.
        return TimeUnit.SECONDS.toMicros(3L);
    }

    // Inserts after the current clip, or appends when the index is out of range.
    private int getInsertIndex() {
        int clipCount = clipList.getClipCount();
        boolean isValidIndex = currentClipIndex >= 0 && currentClipIndex < clipCount;
        // With 4 clips and a current index of 1, this returns 2; with a current index of 4 or -1,
        // it returns 4 and the clip is appended.
        return isValidIndex ? currentClipIndex + 1 : clipCount;
    }

    private void logSetupFailure(String videoPath) {
        try {
            // The exception is built only to carry the message text into the log.
            Logger.log("VideoSelectGuidePresenter", new BlankClipSetupException("blank clip setup failed, " + videoPath).getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void loadSelectedVideo() {
        String videoPath = new ClipPathFinder().findClipPath(mContext);
        // If no file exists at the found path, the failure is logged and the view is left
        // untouched.
        if (!FileUtils.fileExists(videoPath)) {
            logSetupFailure(videoPath);
            return;
        }

        // Computed once before the asynchronous parse, so onClipCreated uses this captured value.
        int insertIndex = getInsertIndex();
        Uri videoUri = MediaUtils.fileToUri(videoPath);
        PlayerHelper videoParser = new PlayerHelper(mContext, new PlayerHelper.Listener() {
            @Override
            public void onInitStarted() {
                mView.setAudioPlaying(true);
            }

            @Override
            public boolean acceptVideoInfo(VideoFileInfo videoFileInfo) {
                if (videoFileInfo.isImage()) {
                    // 3,000,000 / 1,000,000.0 gives 3.0, so the duration and end time are set in
                    // seconds while getGuideDurationUs is in microseconds.
                    double durationSec = getGuideDurationUs() / 1000000.0f;
                    videoFileInfo.setDuration(durationSec);
                    videoFileInfo.setEndTime(durationSec);
                }
                // Every file info is accepted; only images are changed.
                return true;
            }

            @Override
            public void onClipCreated(MediaClip clip) {
                addClipToTimeline(clip, insertIndex);
            }

            @Override
            public void onClipReady(MediaClip clip) {
                // The total now includes the inserted clip.
                long totalDuration = clipList.getTotalDuration();
                mView.setAudioPlaying(false);
                mView.showAudioName(TimeFormatUtils.formatMillisWithDecimal(totalDuration));
                mView.refreshAudioList();
            }

            @Override
            public void onError(int errorCode) {
                // An error only clears the playing flag.
                mView.setAudioPlaying(false);
            }
        });
        videoParser.initMediaClipInfo(videoUri);
    }
}
