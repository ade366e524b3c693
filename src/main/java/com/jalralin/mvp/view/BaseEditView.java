/*
 * Declares the base contract of the video editing panels, generic in a presenter bounded by
 * BaseVideoPresenter; MvpBaseView, ProgressDialogView and VideoEditorView extend it, each fixing P
 * to its own presenter. Besides setters it offers two int read-backs, getEditIndex and
 * getSelectedIndex, as separate members.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

import unnamed.EditView;

public interface BaseEditView<P extends BaseVideoPresenter> extends EditView<P> {
    void setEditEnabled(boolean enable);
    void setEditVisible(boolean visible);
    void setLoading(boolean loading);
    void setEditTime(long time);
    void showEditText(int index, String text);
    void showEditTitle(String title);
    void showEditLabel(long start, String text);
    void showEditMessage(int type, int id, String message);
    void showEditTime(int start, long time);
    int getEditIndex();

    // ---- what BaseVideoPresenter asks of every video editing panel

    int getSelectedIndex();
    void setEditMode(int mode);
    void setEditSize(int width, int height);
}
