/*
 * Prepares text-style editing for one text item. On start and on later clip selections, initStyle
 * wraps the first text item seen in a TextStyleState built from its text style, subscribes this
 * presenter to that state and resets the view's crop. Once that state exists, further selections
 * are ignored. refreshStyle relays out the recorded item and clears its selected flag, and
 * onDestroy unregisters the item listener.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.CropView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.BasePresenter;
import unnamed.EmptyVideoListener;
import unnamed.TextStyleState;

public class VideoTextStylePresenter extends BasePresenter<CropView>
        implements PropertyChangeListener {

    private ItemManager mItemManager;
    /**
     * Created once in initStyle; being non-null is what stops a second item from replacing the
     * first.
     */
    private TextStyleState mStyleHelper;
    private TextItem mSelectedItem;

    private EmptyVideoListener mItemListener = new EmptyVideoListener() {
        @Override
        public void onClipSelected(@Nullable VideoClip clip) {
            super.onClipSelected(clip);
            if (clip instanceof BaseItem) {
                initStyle((BaseItem) clip);
            }
        }
    };

    public VideoTextStylePresenter(@NonNull CropView view) {
        super(view);
        mItemManager = ItemManager.getInstance(appContext);
        mItemManager.registerView(mItemListener);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        TextItem item = findSelectedItem(savedInstanceState);
        initStyle(item);
    }

    private int getSelectedIndex(Bundle args) {
        return args != null ? args.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    /**
     * The index comes from the bundle passed in, or 0 if absent; a non-text item at that index
     * falls back to the manager's selected text item.
     */
    private TextItem findSelectedItem(Bundle args) {
        int index = getSelectedIndex(args);
        BaseItem item = mItemManager.getItemAt(index);
        Logger.d(VideoTextStylePresenter.class.getSimpleName(),
                "index=" + index + ", item=" + item + ", size=" + mItemManager.getTextItemCount());
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return mItemManager.getSelectedTextItem();
    }

    private void initStyle(BaseItem item) {
        if (!(item instanceof TextItem)) {
            Logger.d(VideoTextStylePresenter.class.getSimpleName(),
                    "Not a TextItem instance, " + item);
            return;
        }
        if (mStyleHelper != null) {
            Logger.d(VideoTextStylePresenter.class.getSimpleName(),
                    "No need to reset");
            return;
        }
        mSelectedItem = (TextItem) item;
        // Builds the style state from the item's current text style and registers this presenter
        // as its listener.
        mStyleHelper = new TextStyleState(mSelectedItem.getTextStyle());
        mStyleHelper.addListener(this);
        mView.resetCrop();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Does nothing until initStyle has recorded an item.
     */
    public void refreshStyle() {
        if (mSelectedItem != null) {
            mSelectedItem.updateTextLayout();
            mSelectedItem.setSelected(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mItemManager.unregisterView(mItemListener);
    }

    @Override
    public String getTag() {
        return VideoTextStylePresenter.class.getSimpleName();
    }

}
