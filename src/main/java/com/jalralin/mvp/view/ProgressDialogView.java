package com.jalralin.mvp.view;

import android.view.ViewGroup;

import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.mvp.presenter.VideoCompressPresenter;

/**
 * The compress screen (VideoCompressPresenter): an edit view that also shows the save's progress.
 */
public interface ProgressDialogView extends BaseEditView<VideoCompressPresenter> {
    ViewGroup getProgressContainer();
    void showProgressResult(boolean isMedia, MediaInfo info);
    void showProgressMessage(boolean isVideo, String message, int time);
    /** The video's length, as shown. */
    void setProgressTime(String value);
    void setProgressVisible(boolean visible);
    void hideProgress();
    void showProgress();
    void refreshProgress();
    /**
     * Looks up a string by resource id.
     */
    String getString(int res);
    boolean isFinishing();
    /** The view the preview is shown in, and its size. */
    ViewGroup getPreviewContainer();
    void setVideoSize(int width, int height);
    void setControlsEnabled(boolean enabled);
    /** The save needs {@code neededMb} more megabytes than the save folder has. */
    void showNoSpaceDialog(long neededMb);
    /** A clip could not be opened or saved: its error code and what to tell the user. */
    void showErrorDialog(int errorCode, String message);
}
