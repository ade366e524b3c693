/*
 * Binds VideoAnimationPresenter to a view for one BaseItem at a time, with index-keyed visibility
 * and flag setters, show and hide of item controls, time and position setters, and two option
 * calls that take a ClipInfo, one with a change flag.
 */
package com.jalralin.mvp.view;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.mvp.presenter.VideoAnimationPresenter;

import unnamed.ClipInfo;
import unnamed.FragmentView;

public interface ItemEditView extends FragmentView<VideoAnimationPresenter> {
    void showItem(BaseItem baseItem);
    void setItemIndex(int index);
    void setItemVisible(int index, boolean visible);
    void setItemFlag(int index, boolean flag);
    void showItemControls();
    void hideItemControls();
    void setItemTime(int start, long time);
    void setItemPosition(long percent);
    void refreshItem();
    void setItemOptions(boolean change, ClipInfo clipInfo);
    void showItemOptions(ClipInfo clipInfo);
}
