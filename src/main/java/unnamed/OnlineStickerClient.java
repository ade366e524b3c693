/*
 * Keys itself to the sticker directory and leaves loading to CloudStickerManager: parseElements
 * posts no message to the handler, and loadElements returns null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.MediaUtils;

import java.util.List;

import org.json.JSONArray;

public class OnlineStickerClient extends StoreElementLoader {
    private final String logTag = "OnlineStickerClient";

    OnlineStickerClient(Context context, Handler handler) {
        super(context, handler);
        this.key = MediaUtils.getStickerDir(this.context);
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        // The packs themselves are read by CloudStickerManager, which reloads them from each
        // config applied.
        if (remoteJson == null) {
            Logger.info("OnlineStickerClient", "Profile Not Configured Sticker store");
        } else if (remoteJson.length() > 0) {
            CloudStickerManager.getInstance().loadStickersAsync();
        }
    }

    @Override
    List<StoreElement> loadElements() {
        return null;
    }
}
