package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

/**
 * A panel that edits one clip (cut, speed): it follows the clip's timeline and edit state.
 */
public interface ISingleClipEditView<P extends BaseVideoPresenter> extends MvpBaseView<P> {
    /**
     * timeUs is in microseconds.
     */
    void updateTimeline(long timeUs);
    void updateEditState(int state);
}
