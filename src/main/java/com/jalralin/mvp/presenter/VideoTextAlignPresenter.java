/*
 * Keeps a text-alignment view in step with the selected text item. The constructor registers a
 * listener with the shared ItemManager, so each later clip selection pushes that item's alignment
 * to the view. onCreate pushes the alignment of whatever text item is selected at start. onDestroy
 * unregisters the listener, so callbacks keep arriving until it runs.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.TextAlignView;

import unnamed.BasePresenter;
import unnamed.EmptyVideoListener;

public class VideoTextAlignPresenter
        extends BasePresenter<TextAlignView> {

    private ItemManager mItemManager;
    /**
     * Acts only when the selected clip is also a BaseItem; other clips and null get the base
     * handling and nothing more.
     */
    private EmptyVideoListener mItemListener = new EmptyVideoListener() {
        @Override
        public void onClipSelected(@Nullable VideoClip clip) {
            super.onClipSelected(clip);
            if (clip instanceof BaseItem) {
                updateAlignment((BaseItem) clip);
            }
        }
    };

    public VideoTextAlignPresenter(@NonNull TextAlignView view) {
        super(view);
        mItemManager = ItemManager.getInstance(appContext);
        mItemManager.registerView(mItemListener);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        TextItem item = mItemManager.getSelectedTextItem();
        updateAlignment(item);
    }

    /**
     * Non-text items and null fail the instanceof check, so the view keeps its current alignment.
     */
    private void updateAlignment(BaseItem item) {
        if (item instanceof TextItem) {
            Layout.Alignment alignment = ((TextItem) item).getAlignment();
            mView.setTextAlignment(alignment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mItemManager.unregisterView(mItemListener);
    }

    public TextItem getTextItem() {
        return mItemManager == null ? null : mItemManager.getSelectedTextItem();
    }

    @Override
    public String getTag() {
        return VideoTextAlignPresenter.class.getSimpleName();
    }

}
