/*
 * Builds the album list only from the bundled album resource, ignoring the remote JSON, and orders
 * it in pin groups before posting it to the handler. sortAlbums splits albums by pinType and asks
 * mergeAlbumOrder for the order of the unpinned ones. That order is kept in AppPreferences across
 * runs, and filterByIds turns the resulting id list back into elements.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.AlbumElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineAlbumClient extends StoreElementLoader {
    OnlineAlbumClient(Context context, Handler handler) {
        super(context, handler);
        // The key is the same sound directory that OnlineEffectClient uses.
        this.key = MediaUtils.getSoundDir(this.context);
    }

    /**
     * On the first run, with no stored order, the unpinned ids are shuffled in place and that
     * random order is saved. Later runs put ids not yet stored in front, in remote order. Example:
     * stored [b, a] with remote [a, b, c, d] gives [c, d, b, a], which is saved back. Ids no
     * longer present remotely stay in the stored list.
     */
    private List<String> mergeAlbumOrder(List<String> remoteIds) {
        List<String> localIds = AppPreferences.getAlbumOrder(this.context);
        if (localIds == null || localIds.size() == 0) {
            Collections.shuffle(remoteIds);
            localIds = remoteIds;
        } else {
            List<String> newIds = new ArrayList();
            for (String id : remoteIds) {
                if (!localIds.contains(id)) {
                    newIds.add(id);
                }
            }
            localIds.addAll(0, newIds);
        }
        AppPreferences.saveAlbumOrder(this.context, localIds);
        return localIds;
    }

    /**
     * Output order follows ids, not albums; ids with no matching AlbumElement add nothing, so
     * stale stored ids drop out here.
     */
    private List<StoreElement> filterByIds(List<StoreElement> albums, List<String> ids) {
        List<StoreElement> newAlbums = new ArrayList();
        for (String id : ids) {
            for (StoreElement album : albums) {
                if (album instanceof AlbumElement && TextUtils.equals(((AlbumElement) album).id, id)) {
                    newAlbums.add(album);
                }
            }
        }
        return newAlbums;
    }

    // Order: top-pinned albums, then the stored order of the others, then bottom-pinned ones
    private List<StoreElement> sortAlbums(List<StoreElement> albums) {
        List<String> topPinnedIds = new ArrayList();
        List<String> nonPinnedIds = new ArrayList();
        List<String> bottomPinnedIds = new ArrayList();
        // Albums with a pinType other than 0, 1 or 2 land in no list and are left out of the
        // result; within the pinned groups the bundled file order is kept.
        for (StoreElement album : albums) {
            AlbumElement albumElement = (AlbumElement) album;
            if (albumElement.pinType == 0) {
                topPinnedIds.add(albumElement.id);
            }
            if (albumElement.pinType == 1) {
                nonPinnedIds.add(albumElement.id);
            }
            if (albumElement.pinType == 2) {
                bottomPinnedIds.add(albumElement.id);
            }
        }
        // mergedIds is filled back to front: the bottom group goes in first, then the unpinned
        // order and then the top group are each inserted at index 0.
        List<String> mergedIds = new ArrayList();
        if (bottomPinnedIds.size() != 0) {
            mergedIds.addAll(bottomPinnedIds);
        }
        List<String> albumOrder = mergeAlbumOrder(nonPinnedIds);
        if (albumOrder != null && albumOrder.size() != 0) {
            mergedIds.addAll(0, albumOrder);
        }
        if (topPinnedIds.size() != 0) {
            mergedIds.addAll(0, topPinnedIds);
        }
        return filterByIds(albums, mergedIds);
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        List<StoreElement> localStickerCollections = new ArrayList();
        List<StoreElement> storeElements = new ArrayList();
        List<StoreElement> stickerCollections = sortAlbums(loadElements());
        // The same list is posted twice, with message code 2 and then 1, both tagged with arg1 5.
        this.handler.obtainMessage(2, 5, -1, stickerCollections).sendToTarget();
        this.handler.obtainMessage(1, 5, -1, stickerCollections).sendToTarget();
    }

    @Override
    List<StoreElement> loadElements() {
        List<StoreElement> elements = new ArrayList();
        // If the resource text is not a valid JSON array, the exception is printed and an empty
        // list is returned.
        try {
            JSONArray jsonArray = new JSONArray(IoUtils.readStreamToString(this.context.getResources().openRawResource(R.raw.local_album_packs), "utf-8"));
            for (int i = 0; i < jsonArray.length(); i++) {
                elements.add(new AlbumElement(this.context, jsonArray.optJSONObject(i)));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return elements;
    }
}
