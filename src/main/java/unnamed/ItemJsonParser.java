/*
 * Parses the JSON arrays of the raw pack resources into FilterInfo objects. The list methods keep
 * every non-null item of any type. The item methods copy the optional keys they recognize into a
 * FilterInfo and its FilterConfig. Effects and filters differ in how the id is stored and in which
 * keys set the rendering settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ItemJsonParser {

    /**
     * Any Throwable, including an element that is not an object, ends parsing and returns the
     * items read before it; an empty array gives an empty list.
     */
    static List<FilterInfo> parseEffectList(Context context, String json) {
        List<FilterInfo> itemList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0)
                return itemList;
            for (int i = 0; i < jsonArray.length(); i++) {
                FilterInfo item = parseEffectItem(context, jsonArray.getJSONObject(i));
                if (item != null)
                    itemList.add(item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return itemList;
    }

    static List<FilterInfo> parseFilterList(Context context, String json) {
        List<FilterInfo> itemList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0)
                return itemList;
            for (int i = 0; i < jsonArray.length(); i++) {
                FilterInfo item = parseFilterItem(context, jsonArray.getJSONObject(i));
                if (item != null)
                    itemList.add(item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Every key is optional, so a missing id leaves it at 0. The id is used both as the item id
     * and as the effect index. Only JSONException is caught, so when a key has the wrong type the
     * item is still returned with the fields set before it.
     */
    public static FilterInfo parseEffectItem(Context context, JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        FilterInfo item = new FilterInfo();
        try {
            if (jsonObject.has("id")) {
                item.setId(jsonObject.getInt("id"));
                item.setPropertyIndex(jsonObject.getInt("id"));
            }
            if (jsonObject.has("itemType")) {
                item.setItemType(jsonObject.getInt("itemType"));
            }
            if (jsonObject.has("name")) {
                item.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("color")) {
                // Color.parseColor turns the color string into a packed ARGB int.
                item.setColor(Color.parseColor(jsonObject.getString("color")));
            }
            if (jsonObject.has("isTimeEnabled")) {
                item.getFilterProperty().setTimeEnabled(jsonObject.getBoolean("isTimeEnabled"));
            }
            if (jsonObject.has("effectClassName")) {
                item.getFilterProperty().setEffectName(jsonObject.getString("effectClassName"));
            }
            if (jsonObject.has("productID")) {
                item.setProductId(jsonObject.getString("productID"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Same pattern as parseEffectItem, except the id becomes the filter id in the FilterConfig and
     * lookupImageName sets the bitmap path instead of the time and effect settings.
     */
    public static FilterInfo parseFilterItem(Context context, JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        FilterInfo item = new FilterInfo();
        try {
            if (jsonObject.has("id")) {
                item.setId(jsonObject.getInt("id"));
                item.setPropertyId(jsonObject.getInt("id"));
            }
            if (jsonObject.has("itemType")) {
                item.setItemType(jsonObject.getInt("itemType"));
            }
            if (jsonObject.has("name")) {
                item.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("color")) {
                item.setColor(Color.parseColor(jsonObject.getString("color")));
            }
            if (jsonObject.has("lookupImageName")) {
                item.getFilterProperty().setBitmapPath(jsonObject.getString("lookupImageName"));
            }
            if (jsonObject.has("productID")) {
                item.setProductId(jsonObject.getString("productID"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }


}
