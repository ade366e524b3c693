package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

/**
 * A marker interface that adds nothing to BaseEditView.
 */
public interface MvpBaseView<P extends BaseVideoPresenter> extends BaseEditView<P> {
}
