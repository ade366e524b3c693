/*
 * Sets its key to the filter store directory but loads nothing: parseElements only logs when the
 * remote JSON is null and posts no message, and loadElements returns null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.MediaUtils;

import java.util.List;

import org.json.JSONArray;

public class OnlineFilterClient extends StoreElementLoader {
    private final String logTag = "OnlineFilterClient";

    OnlineFilterClient(Context context, Handler handler) {
        super(context, handler);
        this.key = MediaUtils.getFilterStoreDir(this.context);
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        // A non-null array, even a non-empty one, is not read.
        if (remoteJson == null) {
            Logger.info("OnlineFilterClient", "Profile Not Configured Filter store");
        }
    }

    @Override
    List<StoreElement> loadElements() {
        return null;
    }
}
