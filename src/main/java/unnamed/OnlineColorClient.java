/*
 * Reads colour groups from a bundled JSON resource into ColorCollection objects, each holding
 * solid colours (colorType 0) or gradients (colorType 1) as BackgroundElement entries.
 * parseElements posts them to the handler with arg1 7 and does not use the remote JSON.
 * getElements later pulls the colours of one group out of the inherited dataList, and
 * refreshColors pushes that lookup to every registered StoreGroupListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.ColorCollection;
import com.jalralin.instashot.store.element.BackgroundElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineColorClient extends StoreElementLoader {
    private List<StoreGroupListener> colorListeners = new ArrayList<>();

    OnlineColorClient(Context context, Handler handler) {
        super(context, handler);
    }

    private void notifyListeners(String groupId, List<BackgroundElement> list) {
        // Walking from the end means a listener that removes itself during its callback does not
        // make the loop skip the next one.
        for (int i = this.colorListeners.size() - 1; i >= 0; i--) {
            StoreGroupListener listener = this.colorListeners.get(i);
            if (listener != null) {
                listener.onGroupLoaded(groupId, list);
            }
        }
    }

    /**
     * The group is looked up in dataList at call time, so listeners see whatever collections
     * dataList holds at that moment.
     */
    public void refreshColors(String groupId) {
        notifyListeners(groupId, getElements(groupId));
    }

    public void addGroupListener(StoreGroupListener listener) {
        // Null listeners are ignored; the same listener added twice is stored and notified twice,
        // and removeGroupListener takes out only one copy.
        if (listener != null) {
            this.colorListeners.add(listener);
        }
    }

    public void removeGroupListener(StoreGroupListener listener) {
        if (listener != null) {
            this.colorListeners.remove(listener);
        }
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        List<StoreElement> list = new ArrayList();
        list.addAll(loadElements());
        this.handler.obtainMessage(2, 7, -1, list).sendToTarget();
        this.handler.obtainMessage(1, 7, -1, list).sendToTarget();
    }

    /**
     * A solid colour is stored as a two-stop array with the same colour in both slots and angle 0,
     * so solids and gradients share one shape. A JSONException stops the loop but keeps colours
     * already added. Color.parseColor throws IllegalArgumentException for strings it cannot read,
     * and that exception is not caught here or in loadElements.
     */
    private void parseSolidColors(List<BackgroundElement> elements, String id, int colorType, JSONArray values) {
        try {
            for (int i = 0; i < values.length(); i++) {
                String colorString = values.getString(i);
                elements.add(new BackgroundElement(this.context, id, colorType, new int[]{Color.parseColor(colorString), Color.parseColor(colorString)}, 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseGradientColors(List<BackgroundElement> elements, String id, int colorType, JSONArray values) {
        try {
            for (int i = 0; i < values.length(); i++) {
                JSONObject gradient = values.getJSONObject(i);
                // A missing angle defaults to 0 through optInt; a missing values array throws and
                // ends the whole loop, keeping earlier gradients.
                int angle = gradient.optInt("angle");
                JSONArray array = gradient.getJSONArray("values");
                int[] colorCodes = new int[array.length()];
                for (int j = 0; j < colorCodes.length; j++) {
                    // If one stop cannot be read its slot stays 0, fully transparent black, and
                    // the gradient is still added with the other stops.
                    try {
                        colorCodes[j] = Color.parseColor(array.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                elements.add(new BackgroundElement(this.context, id, colorType, colorCodes, angle));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    List<StoreElement> loadElements() {
        List<StoreElement> elements = new ArrayList();
        try {
            String jsonString = IoUtils.readStreamToString(this.context.getResources().openRawResource(R.raw.local_color_packs), "utf-8");
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String groupId = jsonObject.optString("id");
                String groupName = jsonObject.optString("name");
                int activeType = jsonObject.optInt("activeType");
                int colorType = jsonObject.optInt("colorType");
                JSONArray values = jsonObject.optJSONArray("colors");
                ColorCollection collection = new ColorCollection(this.context);
                collection.id = groupId;
                collection.activeType = activeType;
                collection.colorType = colorType;
                collection.name = groupName;
                // For any other colorType the collection is still added, with no colours parsed
                // into it.
                if (colorType == 0) {
                    parseSolidColors(collection.colors, groupId, colorType, values);
                } else if (colorType == 1) {
                    parseGradientColors(collection.colors, groupId, colorType, values);
                }
                elements.add(collection);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return elements;
    }

    public List<BackgroundElement> getElements(String groupId) {
        List<BackgroundElement> colors = new ArrayList();
        for (int i = 0; i < this.dataList.size(); i++) {
            // Every dataList entry is cast to ColorCollection; colours of all collections sharing
            // the id are concatenated, and an unknown id gives an empty list.
            ColorCollection collection = (ColorCollection) this.dataList.get(i);
            if (TextUtils.equals(groupId, collection.id)) {
                colors.addAll(collection.colors);
            }
        }
        return colors;
    }
}
