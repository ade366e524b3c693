/*
 * Parses a sticker pack's JSON text into id and itemSize pairs, read back through getItems;
 * fromJson is the only code that fills the list.
 */
package com.jalralin.instashot.store.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker pack's info.json: its items, each a numbered folder of itemSize frames.
 */
public class AnimationStickerBean {
    private final List<ItemsBean> items = new ArrayList<>();

    public static class ItemsBean {
        private final int id;
        private final int itemSize;

        public ItemsBean(int id, int itemSize) {
            this.id = id;
            this.itemSize = itemSize;
        }

        public int getId() {
            return id;
        }

        public int getItemSize() {
            return itemSize;
        }
    }

    /** Null for empty or malformed text. */
    public static AnimationStickerBean fromJson(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            AnimationStickerBean bean = new AnimationStickerBean();
            // A missing items array gives a bean with an empty list, not null; non-object entries
            // are skipped, and a missing id or itemSize becomes 0 through optInt.
            JSONArray array = new JSONObject(text).optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        bean.items.add(new ItemsBean(item.optInt("id"), item.optInt("itemSize")));
                    }
                }
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The list itself is returned, so changes a caller makes to it change this bean.
     */
    public List<ItemsBean> getItems() {
        return items;
    }
}
