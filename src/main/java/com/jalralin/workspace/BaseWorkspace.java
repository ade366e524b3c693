/*
 * Shared logic for an editing draft kept as JSON at draftPath. open reads that file, hands it to
 * the profile and upgrades it from its saved version to contentVersion, after which subclasses
 * restore items from the profile. saveDraft stores the editor's current item count in
 * AppPreferences. needRestoreFromGc compares that stored count with the live count to decide
 * whether a restore is needed. The value -1, set by the subclass discard methods, means no
 * restore.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.StickerImageCache;
import com.jalralin.workspace.config.BaseProjectProfile;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import unnamed.ItemValidator;
import unnamed.WorkspaceData;

/**
 * Encapsulate the draft of the pic editing state and video editing state.
 */
abstract public class BaseWorkspace<T extends BaseProjectProfile> {

    /**
     * profile, itemManager and draftPath are used without null checks, so they must be set before
     * open or saveDraft runs.
     */
    T                profile;
    Context          context;
    ItemManager      itemManager;
    Gson             gson;
    String           draftPath;
    int              contentVersion;

    /**
     * Returns 1 on success, -2000 when the draft file is missing or empty, and -2001 when the
     * profile rejects the JSON.
     */
    public int open() {
        final String json = FileUtils.readText(draftPath);
        if (TextUtils.isEmpty(json)) {
            Logger.log("BaseWorkspace", "No workspace config json");
            return -2000;
        }

        if (profile.openProfile(context, json)) {
            applyProfile(profile, profile.version, contentVersion);
            return 1;
        } else {
            Logger.log("BaseWorkspace", "Open workspace failed");
            return -2001;
        }
    }

    public boolean saveDraft(ProjectData editInfo) {
        // The stored count depends on the kind of workspace: grid size for images, auxiliary plus
        // text items for video. This base method always returns true; subclasses do the actual
        // write.
        if (this instanceof ImageWorkspace) {
            AppPreferences.setImageGcItemCount(context, countImageItems());
        }
        if (this instanceof VideoWorkspace) {
            AppPreferences.setVideoGcItemCount(context, countVideoItems());
        }
        return true;
    }

    private void applyProfile(T profile, int oldVersion, int newVersion) {
        if (profile != null) {
            profile.upgrade(profile, oldVersion, newVersion);
        }
    }

    private int countImageItems() {
        return itemManager.getGridSize();
    }

    private int countVideoItems() {
        return itemManager.getAuxItemCount() + itemManager.getTextItemCount();
    }

    private int countCurrentItems() {
        if (this instanceof ImageWorkspace) {
            return countImageItems();
        }
        return countVideoItems();
    }

    private int readGcItemCount(Context context) {
        if (this instanceof ImageWorkspace) {    // Image editing state
            return AppPreferences.getImageGcItemCount(context);
        }
        return AppPreferences.getVideoGcItemCount(context);
    }

    public boolean needRestoreFromGc(Context context) {
        int itemCountForGc = readGcItemCount(context);
        // -1 is the value discard stores, so a discarded draft is never restored. An equal count
        // means the editor still holds the same number of items.
        if (itemCountForGc == -1) {
            Logger.log("BaseWorkspace", "From Gc: There is no need to restore the editor scene, No Gc occurred, itemCountForGc=" + itemCountForGc);
            return false;
        }
        int itemCountForCurrent = countCurrentItems();
        if (itemCountForGc == itemCountForCurrent) {
            Logger.log("BaseWorkspace", "From Gc: There is no need to restore the editor scene, No Gc occurred, itemCountForGc=" + itemCountForGc + ", itemCountForCurrent=" + itemCountForCurrent);
            return false;
        }
        Logger.log("BaseWorkspace", "From Gc: restore editor workspace from Gc");
        return true;
    }

    private boolean isInvalidItem(BaseItem item) {
        // An item is dropped when any one of the three ItemValidator checks holds.
        return ItemValidator.hasEmptyBounds(item)
                || ItemValidator.hasBlankText(item)
                || ItemValidator.hasBlankTextPair(item);
    }

    private void removeInvalidItems(List<? extends BaseItem> list) {
        // Removing through the iterator lets the list change during the walk without a
        // ConcurrentModificationException.
        Iterator<? extends BaseItem> it = list.iterator();
        while (it.hasNext()) {
            BaseItem value = it.next();
            if (isInvalidItem(value)) {
                it.remove();
                Logger.log("BaseWorkspace", "removeInvalidTextItem: remove item=" + value);
            }
        }
    }

    void resetItemState(WorkspaceData data) {
        // Only animation items are reset. Each one is deselected, and AnimationItem instances get
        // their frames from the shared sticker cache. A null list is skipped.
        if (data.animationItems == null) {
            return;
        }

        for (BaseItem item : data.animationItems) {
            item.setSelected(false);

            if (item instanceof AnimationItem) {
                ((AnimationItem) item).setFrameProvider(StickerImageCache.getInstance(context));
            }
        }
    }

    void upgradeLegacyItems(WorkspaceData data, int oldVersion, int newVersion) {
        // Drafts saved by versions 249-253 may contain invalid items; drop them
        if (oldVersion > 248 && oldVersion < 254) {
            // Each list is checked for null on its own. An oldVersion of 250 cleans all three
            // lists, while 248 or 254 cleans none.
            if (data.textItems != null) {
                removeInvalidItems(data.textItems);
            }
            if (data.stickerItems != null) {
                removeInvalidItems(data.stickerItems);
            }
            if (data.animationItems != null) {
                removeInvalidItems(data.animationItems);
            }
            Logger.log("BaseWorkspace", "fxied, oldVersion:" + oldVersion + " newVersion:" + newVersion);
        }
    }

    public void discard() {
        // Only the draft file is deleted here; the subclasses also reset their stored counts.
        FileUtils.deleteFile(draftPath);
        Logger.log("BaseWorkspace", "discard draft");
    }
}
