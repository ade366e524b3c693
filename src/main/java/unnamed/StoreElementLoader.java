/*
 * Base for store loaders. It holds a context and handler, sortList (returned by getElements),
 * dataList (returned by getCachedElements) and a comparator that puts higher order first.
 * Subclasses fill these lists through parseElements and loadElements.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.store.element.StoreElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoreElementLoader {
    Context context;
    Handler handler;
    String key;
    List<StoreElement> sortList = new ArrayList<>();
    List<StoreElement> dataList = new ArrayList<>();
    Comparator<StoreElement> comparator = new StoreElementComparator();

    StoreElementLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    abstract void parseElements(JSONArray array);

    //加载数据
    abstract List<StoreElement> loadElements();

    List<StoreElement> getElements() {
        return sortList;
    }

    List<StoreElement> getCachedElements() {
        return dataList;
    }

    /**
     * Reads and parses the bundled config_update_android.json on every call. Returns the int
     * stored under key, 0 when the key is absent or not numeric, and -1 when reading or parsing
     * fails.
     */
    int getConfigValue(String key) {
        String s = null;
        try {
            s = IoUtils.readStreamToString(context.getAssets().open("config_update_android.json"), "utf-8") ;
            JSONObject jsonObject = new JSONObject(s);
            return jsonObject.optInt(key, 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
