/*
 * Shows and changes the font of the selected text item by mapping between a font name and its row
 * in FontTable.FONT_TABLE, whose column 1 holds the name. Start-up and clip-selection callbacks
 * both go through onItemSelected, which records the first text item seen and then highlights the
 * matching font row in the view. Once an item is recorded, later selections are ignored.
 * setFontIndex works the other way, writing the chosen row's name and typeface to the currently
 * selected text item.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.TextEditorView;

import java.util.List;

import unnamed.BasePresenter;
import unnamed.EmptyVideoListener;
import unnamed.FontTable;
import unnamed.StoreElementDataListener;

public class VideoTextFontPresenter extends BasePresenter<TextEditorView>
        implements StoreElementDataListener {

    private ItemManager mItemManager;
    /**
     * First text item handed to onItemSelected; it is only ever assigned there, and a non-null
     * value makes every later selection return early.
     */
    private TextItem mCurrentItem;

    private EmptyVideoListener mItemListener = new EmptyVideoListener() {
        @Override
        public void onClipSelected(@Nullable VideoClip clip) {
            super.onClipSelected(clip);
            if (clip instanceof BaseItem) {
                onItemSelected((BaseItem) clip);
            }
        }
    };

    public VideoTextFontPresenter(@NonNull TextEditorView view) {
        super(view);
        mItemManager = ItemManager.getInstance(appContext);
        mItemManager.registerView(mItemListener);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        TextItem item = findSelectedItem(savedInstanceState);
        onItemSelected(item);
    }

    private int getSelectedIndex(Bundle args) {
        return args != null ? args.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    /**
     * Takes the index from the given bundle, or 0 when the bundle or key is absent. If the item at
     * that index is not a TextItem, it falls back to the manager's selected text item, and
     * onItemSelected rejects a null result.
     */
    private TextItem findSelectedItem(Bundle args) {
        int index = getSelectedIndex(args);
        BaseItem item = mItemManager.getItemAt(index);
        Logger.d(VideoTextFontPresenter.class.getSimpleName(),
                "index=" + index + ", item=" + item + ", size=" + mItemManager.getTextItemCount());
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return mItemManager.getSelectedTextItem();
    }

    private void onItemSelected(BaseItem item) {
        if (!(item instanceof TextItem)) {
            Logger.d(VideoTextFontPresenter.class.getSimpleName(),
                    "Not a TextItem instance, " + item);
            return;
        }
        if (mCurrentItem != null) {
            Logger.d(VideoTextFontPresenter.class.getSimpleName(),
                    "No need to reset");
            return;
        }
        mCurrentItem = (TextItem) item;
        syncFontIndex();
    }

    /**
     * Reads the manager's selected text item rather than mCurrentItem. A missing item or an empty
     * font name leaves the view untouched, and an unknown name passes -1 to the view.
     */
    private void syncFontIndex() {
        TextItem item = mItemManager.getSelectedTextItem();
        if (item == null) {
            return;
        }
        String fontName = item.getFontName();
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        int fontIndex = findFontIndex(fontName);
        mView.showTextIndex(fontIndex);
    }

    /**
     * Linear search against column 1 of each row that returns the first match, or -1 when there is
     * none; for example, a name stored in row 3 yields 3.
     */
    private int findFontIndex(String fontName) {
        for (int i = 0; i < FontTable.FONT_TABLE.length; ++i) {
            if (FontTable.FONT_TABLE[i][1].equals(fontName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range indices, including -1 from findFontIndex, are dropped before any change.
     * Otherwise the font is applied, then the view highlights the row and redraws.
     */
    public void setFontIndex(int index) {
        if (index < 0 || index >= FontTable.FONT_TABLE.length) {
            return;
        }
        applyFont(index);
        mView.showTextIndex(index);
        mView.refreshUi(1);
    }

    private void applyFont(int index) {
        TextItem item = mItemManager.getSelectedTextItem();
        if (item == null) {
            return;
        }
        item.setFontName(FontTable.FONT_TABLE[index][1]);
        item.setTypeface(FontTable.getTypeface(index));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mItemManager.unregisterView(mItemListener);
    }

    @Override
    public void onDataChanged(int position, List<StoreElement> data) {

    }

    @Override
    public void onElementRemoved(StoreElement element) {

    }

    @Override
    public String getTag() {
        return VideoTextFontPresenter.class.getSimpleName();
    }

}
