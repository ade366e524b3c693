package com.jalralin.instashot.store.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker part of the store config: its version, the store's own page, top banners and the
 * sticker packs of its "sticker" category.
 */
public class StoreStickerData {
    public int version;
    public StoreStickerBean storeItem;
    public final List<StoreStickerBean> stickers = new ArrayList<>();
    public final List<StoreBanner> banners = new ArrayList<>();

    /**
     * Null for null text; packs that need a newer app (minVersion above appVersion) are left out.
     */
    public static StoreStickerData parse(String text, int appVersion) throws JSONException {
        if (text == null) {
            return null;
        }
        JSONObject root = new JSONObject(text);
        StoreStickerData data = new StoreStickerData();
        data.version = root.optInt("version", 0);
        JSONObject store = root.optJSONObject("store");
        if (store != null) {
            data.storeItem = StoreStickerBean.fromJson(store);
        }
        JSONArray banners = root.optJSONArray("banners");
        if (banners != null) {
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.optJSONObject(i);
                if (banner != null) {
                    data.banners.add(new StoreBanner(banner));
                }
            }
        }
        JSONObject category = root.optJSONObject("category");
        JSONArray stickers = category == null ? null : category.optJSONArray("sticker");
        if (stickers != null) {
            for (int i = 0; i < stickers.length(); i++) {
                JSONObject sticker = stickers.optJSONObject(i);
                if (sticker != null && sticker.optInt("minVersion", 0) <= appVersion) {
                    data.stickers.add(StoreStickerBean.fromJson(sticker));
                }
            }
        }
        return data;
    }
}
