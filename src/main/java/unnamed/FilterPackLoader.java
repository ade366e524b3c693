/*
 * Reads the bundled JSON pack resources, turns them into FilterInfo lists and decides whether a
 * product-gated item is usable. Each load method keeps one item type: type 3 from either pack, or
 * type 4 from the filter pack as favourites. The parse methods hand the whole array to
 * ItemJsonParser.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterPackLoader {
    /**
     * Lines are joined with no separator, and reading stops at the first empty line or at end of
     * stream, where readLine returns null. Any failure prints the trace and returns null.
     */
    public static String readRawResource(Context context, int rId) {
        String text;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().openRawResource(rId));
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while (true) {
                line = bufReader.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                builder.append(line);
            }
            text = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }
        return text;
    }

    public static List<FilterInfo> loadEffectPacks(Context context) {
        String json = readRawResource(context, R.raw.effect_packs);
        List<FilterInfo> itemList = new ArrayList<>();
        try {
            // A JSONException on any element stops the loop and returns the items parsed before
            // it.
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0)
                return itemList;

            for (int i = 0; i < jsonArray.length(); i++) {
                FilterInfo item = ItemJsonParser.parseEffectItem(context, jsonArray.getJSONObject(i));
                // Only type-3 items are kept, so other types in the resource are skipped.
                if (item != null && item.getItemType() == 3) {
                    itemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    public static List<FilterInfo> loadFilterPacks(Context context) {
        String json = readRawResource(context, R.raw.filters_packs);
        List<FilterInfo> itemList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0)
                return itemList;

            for (int i = 0; i < jsonArray.length(); i++) {
                FilterInfo item = ItemJsonParser.parseFilterItem(context, jsonArray.getJSONObject(i));
                if (item != null && item.getItemType() == 3) {
                    itemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    public static List<FilterInfo> loadFavouriteFilters(Context context) {
        // Reads the same filter resource as loadFilterPacks but keeps type-4 items instead of
        // type-3.
        String json = readRawResource(context, R.raw.filters_packs);
        List<FilterInfo> itemList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0)
                return itemList;

            for (int i = 0; i < jsonArray.length(); i++) {
                FilterInfo item = ItemJsonParser.parseFilterItem(context, jsonArray.getJSONObject(i));
                if (item != null && item.getItemType() == 4) {
                    itemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    public static List<FilterInfo> parseFilterPacks(Context context) {
        // Unlike loadFilterPacks, no item type is filtered out here.
        return ItemJsonParser.parseFilterList(context, FilterPackLoader.readRawResource(context, R.raw.filters_packs));
    }

    public static List<FilterInfo> parseEffectPacks(Context context) {
        return ItemJsonParser.parseEffectList(context, FilterPackLoader.readRawResource(context, R.raw.effect_packs));
    }

    /**
     * An item with an empty or null product id is always usable; otherwise the user needs an
     * active subscription or the flag stored for that product id.
     */
    public static boolean isItemAvailable(Context context, String productID) {
        if (TextUtils.isEmpty(productID))
            return true;
        if (PurchasePrefs.isSubscribed(context) || PurchasePrefs.isFlagSet(context, productID))
            return true;
        return false;
    }

}
