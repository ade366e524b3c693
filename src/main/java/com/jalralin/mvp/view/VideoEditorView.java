/*
 * Declares the editor screen contract for VideoEditPresenter on top of BaseEditView. The presenter
 * drives it in both directions: it reads views, the Intent and state Bundles, and pushes playback
 * position, render size, dialogs and fragment changes. getString, isFinishing and getIntent have
 * the same signatures as Activity methods, so an Activity implementing this interface satisfies
 * them with its inherited methods.
 */
package com.jalralin.mvp.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.mvp.presenter.VideoEditPresenter;

public interface VideoEditorView extends BaseEditView<VideoEditPresenter> {

    void showEditorResult(boolean isMedia, MediaInfo info);
    void showEditorMessage(boolean isMedia, String message, int time);
    void setEditorVisible(boolean visible);
    void setEditorIndex(int index);
    void setEditorEnabled(boolean enable);
    void setEditorPosition(long value);
    void refreshEditor();
    void finishEditor();
    void resetEditor();
    void showEditorControls();
    void hideEditorControls();
    void showEditorMedia(Uri uri, int rotation);
    void showEditorTitle(String value);
    String getString(int res);
    boolean isFinishing();

    /**
     * Returns this package's VideoView, whose SurfaceView holder is handed to VideoPlayerManager.
     */
    VideoView getEditorView();
    ViewGroup getEditorContainer();
    Intent getIntent();
    void applyEditorState(Bundle savedInstanceState);
    void saveEditorState(Bundle outState);
    void restoreEditorState(Bundle savedInstanceState);

    // ---- what VideoEditPresenter asks of the editor screen

    android.view.View getContentView();
    /** The view the preview is drawn in; the canvas follows its size. */
    android.view.View getPreviewView();
    boolean isShowFragment(Class<?> fragment);
    void showFileSelection(Bundle args);
    void showLongVideoTip(String path, int clipIndex);
    void showTrackFragment(Bundle args);
    void showSortFragment(Bundle args);
    void setTotalDuration(String text);
    void updateSeekBar(int clipIndex, long timeUs);
    void setSelectedClip(int clipIndex);
    void setRenderSize(int width, int height);
    void setControlsEnabled(boolean enabled);
    void setAdVisible(boolean visible);
    void setWatermarkState(int state);
    void showLoadingView(boolean show);
    void showMusicLoading(boolean show);
    void showProgress(boolean show);
    void showToast(String message);
    void showItemLimitTip();
    void showErrorDialog(int errorCode, String message);
    void showNoSpaceDialog(long neededMb);
    /**
     * The retry flag comes first, then the message and the error code, an order unlike
     * showErrorDialog, which starts with the code.
     */
    void showSaveFailedDialog(boolean retry, String message, int errorCode);
    void showValidateFailedDialog(int requestCode, int errorCode, String message);
    void onSaveFinished(boolean success, MediaInfo info);
    void retrySaveVideo();
    void prepareExit();
    void exitEditor();
    void removeFragment(Class<?> fragment);
}
