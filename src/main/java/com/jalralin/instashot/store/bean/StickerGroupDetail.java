package com.jalralin.instashot.store.bean;

import androidx.core.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ImageSize;

/**
 * The page content of a store entry: its texts by language, a banner image and preview images.
 * The texts map is read under the names its screens use (localizedInfo, localePrices, prices,
 * languages); all are the same map.
 */
public class StickerGroupDetail {
    public final Map<String, PriceInfo> localizedInfo;
    public final Map<String, PriceInfo> localePrices;
    public final Map<String, PriceInfo> prices;
    public final Map<String, PriceInfo> languages;
    public String imagePath;
    public ImageSize imageSize;
    public String iconUrl;
    public String previewUrl;
    public final List<Pair<String, ImageSize>> images = new ArrayList<>();

    public StickerGroupDetail(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        localizedInfo = PriceInfo.parseMap(json.optJSONObject("localizedInfo"));
        localePrices = localizedInfo;
        prices = localizedInfo;
        languages = localizedInfo;
        imagePath = json.optString("imageURL", null);
        imageSize = parseSize(json.optJSONObject("imageSize"));
        iconUrl = json.optString("iconURL", null);
        previewUrl = json.optString("previewURL", null);
        JSONArray array = json.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject image = array.optJSONObject(i);
                if (image != null) {
                    images.add(new Pair<>(image.optString("url"), parseSize(image)));
                }
            }
        }
    }

    static ImageSize parseSize(JSONObject json) {
        return json == null ? null : new ImageSize(json.optInt("width"), json.optInt("height"));
    }
}
