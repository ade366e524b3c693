package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

/**
 * A panel of the video editor: BaseEditView with the editor's progress, tool menu and
 * back-to-start button.
 */
public interface MvpBaseView<P extends BaseVideoPresenter> extends BaseEditView<P> {
    void setVideoMenuVisible(boolean visible);
    void updateEditProgress(int currentSeekPosition, int duration);
    void setEditProgress(int progress);
    int getEditPanelHeight();
    void setGotoBeginVisible(boolean visible);
}
