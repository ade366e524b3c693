/*
 * Ties a text style editor to one text item from the graphic item manager and wraps that item's
 * style in a TextStyleState that this presenter listens to. The item comes from the index passed
 * in the extras at creation, or from a later selection that the item manager reports through its
 * listener. The constructor registers store, color-group and item-manager listeners and onDestroy
 * removes them, so each instance must be destroyed to release them.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.store.element.StoreElement;

import java.beans.PropertyChangeListener;
import java.util.List;

public abstract class BaseTextStylePresenter<V extends FragmentView> extends BasePresenter<V> implements
        PropertyChangeListener, StoreElementDataListener, StoreGroupListener {
    private final String presenterName = "BaseTextStylePresenter";

    TextItem textItem;
    TextStyleState textStyleState;

    private com.jalralin.graphicproc.graphicsitems.ItemManager graphicsManager;

    private OnlineColorClient styleManager;

    private StoreManager itemManager;

    /**
     * Forwards a clip selection only when the clip object is also a BaseItem. Other clips reach
     * the parent listener and are otherwise ignored.
     */
    private EmptyVideoListener itemListener = new EmptyVideoListener() {
        @Override
        public void onClipSelected(@Nullable com.jalralin.instashot.videoengine.VideoClip item) {
            super.onClipSelected(item);
            if (item instanceof BaseItem) {
                onItemSelected((BaseItem) item);
            }
        }
    };

    BaseTextStylePresenter(@NonNull V view) {
        super(view);
        itemManager = StoreManager.getInstance();
        // Category 7 of the store manager is cast to OnlineColorClient, so any other type in that
        // slot fails with a ClassCastException at construction.
        styleManager = (OnlineColorClient) itemManager.getCategory(7);
        itemManager.addDownloadListener(this);
        styleManager.addGroupListener(this);

        graphicsManager = com.jalralin.graphicproc.graphicsitems.ItemManager.getInstance(appContext);
        graphicsManager.registerView(itemListener);
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);
        onItemSelected(getSelectedItem(extras));
    }

    /**
     * A null bundle and a missing key both give index 0.
     */
    private int getSelectedIndex(Bundle bundle) {
        int index = 0;
        if (bundle != null)
            index = bundle.getInt("Key.Selected.Item.Index", 0);
        return index;
    }

    private TextItem getSelectedItem(Bundle bundle) {
        BaseItem baseItem;
        int index = getSelectedIndex(bundle);
        // Falls back to the manager's selected text item when the item at the index is not a
        // TextItem. That fallback may itself be null, which onItemSelected then ignores.
        baseItem = graphicsManager.getItemAt(index);
        Logger.info(presenterName, "index=" + index + ", item=" + baseItem + ", size=" + graphicsManager.getTextItemCount());
        if (baseItem instanceof TextItem)
            return (TextItem) baseItem;
        return graphicsManager.getSelectedTextItem();
    }

    void onItemSelected(BaseItem item) {
        if (!(item instanceof TextItem)) {
            Logger.info(presenterName, "Not a TextItem instance, " + item);
            return;
        }

        // Only the first selected text item is taken
        if (textStyleState != null) {
            Logger.info(presenterName, "No need to reset");
            return;
        }
        textItem = (TextItem) item;
        // The state wraps the item's current text style, and this presenter receives its property
        // changes through the PropertyChangeListener interface.
        textStyleState = new TextStyleState(textItem.getTextStyle());
        textStyleState.addListener(this);
    }

    /**
     * Returns the state's index once a text item is bound, and 1 before that.
     */
    public int getTextStyleIndex() {
        if (textStyleState != null) {
            return textStyleState.getIndex();
        }
        return 1;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The state exists only if a text item was bound, hence the null check before removing the
        // listener.
        if (textStyleState != null) {
            textStyleState.removeListener(this);
        }
        itemManager.removeDownloadListener(this);
        styleManager.removeGroupListener(this);
        graphicsManager.unregisterView(itemListener);
    }

    @Override public void onGroupLoaded(String s, List<com.jalralin.instashot.store.element.BackgroundElement> list) { }

    @Override public void onElementRemoved(StoreElement storeElement) { }

    @Override public void onDataChanged(int i, List<StoreElement> list) { }
}
