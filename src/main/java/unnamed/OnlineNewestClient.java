/*
 * Loads no elements: parseElements logs when the remote JSON is null and otherwise does nothing,
 * posting no message, and loadElements returns null; unlike the filter and sticker clients it sets
 * no key.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

import org.json.JSONArray;

public class OnlineNewestClient extends StoreElementLoader {
    private final String logTag = "OnlineNewestClient";

    OnlineNewestClient(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        if (remoteJson == null) {
            Logger.info("OnlineNewestClient", "Profile Not Configured Newest store");
        }
    }

    @Override
    List<StoreElement> loadElements() {
        return null;
    }
}
