/*
 * Reads a store item's detail page from JSON: a banner url and size, per-language texts through
 * StoreLanguageHelper, and preview images as url and size pairs. At the end, each constructed page
 * is passed to SalePageRepository.register.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import androidx.core.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageSize;

/**
 * The detail page of a store item: a banner image, texts per language and preview images.
 */
public class SalePage {
    public String pageId;
    public String name;
    public String imageUrl;
    public ImageSize imageSize;
    public List<StoreLanguage> languages;
    private final List<Pair<String, ImageSize>> licenseItems = new ArrayList<>();

    public SalePage(Context context, JSONObject json) {
        if (json == null) {
            // A null object becomes empty, so a page with null strings, no languages, no images
            // and a 0x0 size is still built and registered.
            json = new JSONObject();
        }
        pageId = json.optString("pageId", null);
        name = json.optString("name", null);
        imageUrl = json.optString("imageURL", null);
        imageSize = parseSize(json.optJSONObject("imageSize"));
        languages = StoreLanguageHelper.parse(json.optJSONArray("languages"));
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                if (image != null) {
                    // An image without "url" gets optString's empty-string default. Its size is
                    // read from the same object's width and height, which are 0 when missing.
                    licenseItems.add(new Pair<>(image.optString("url"), parseSize(image)));
                }
            }
        }
        // Registration comes last, so the page is passed on only after every field and image has
        // been set.
        SalePageRepository.register(this);
    }

    private static ImageSize parseSize(JSONObject json) {
        // Unlike StickerGroupDetail.parseSize, a missing size gives 0x0 rather than null, so
        // imageSize starts out non-null.
        return json == null ? new ImageSize(0, 0) : new ImageSize(json.optInt("width"), json.optInt("height"));
    }

    public List<Pair<String, ImageSize>> getLicenseItems() {
        // Returns the internal list itself, not a copy.
        return licenseItems;
    }
}
