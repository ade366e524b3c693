/*
 * Binds VideoImportPresenter to an import panel on top of MvpBaseView: it shows a MediaClip, takes
 * a float value with float bounds and long start, end and duration, and reads visible, enabled and
 * muted back. The import section adds panel visibility, errors and per-clip positions.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoImportPresenter;

public interface VolumeView extends MvpBaseView<VideoImportPresenter> {
    void showVolumeClip(MediaClip clip);
    void setVolumeEnabled(boolean isEnable);
    void setVolumeVisible(boolean visible);
    void setVolumeValue(float value);
    void setVolumeStart(long startTime);
    void setVolumeEnd(long endTime);
    void setVolumeDuration(long duration);
    void setVolumeRange(int start, int end);
    void setVolumeMax(float value);
    void setVolumeMin(float value);
    boolean isVolumeVisible();
    boolean isVolumeEnabled();
    boolean isVolumeMuted();

    // ---- what VideoImportPresenter asks of the import panel

    void setPanelVisible(boolean visible);
    void showError(int errorCode, String message);
    void updateClipPosition(int clipIndex, long timeUs);
}
