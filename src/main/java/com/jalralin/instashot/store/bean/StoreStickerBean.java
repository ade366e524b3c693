/*
 * Turns one entry of the sticker config into a flat record of public fields. fromJson reads each
 * key with a fallback, so an entry holding only "id" still gives a usable bean: name, folderName
 * and productId fall back to the id, and skuId falls back to productId. Several fields are aliases
 * set from another field, so code reading either name sees the same value.
 */
package com.jalralin.instashot.store.bean;

import org.json.JSONObject;

/**
 * One sticker pack of the store, as the sticker config lists it; json keeps the entry it was read
 * from. type 1 is free, 2 bought; unlockType 0 free, 1 by a rewarded ad, 2 by purchase.
 */
public class StoreStickerBean {
    public String id;
    public String name;
    public String folderName;
    public String packageId;
    public String productId;
    public String skuId;
    public String flagKey;
    public int type;
    public int unlockType;
    public int priceType;
    public int stickerType;
    public int stickerCount;
    public int count;
    public boolean animated;
    public String iconUrl;
    public String zipUrl;
    public StickerGroupDetail content;
    public StickerGroupDetail detail;
    public StickerGroupDetail priceConfig;
    public StickerGroupDetail product;
    public String json;
    /**
     * fromJson never sets index, so it stays -1 unless assigned from outside.
     */
    public int index = -1;
    public long downloadTime;

    public static StoreStickerBean fromJson(JSONObject object) {
        StoreStickerBean bean = new StoreStickerBean();
        bean.id = object.optString("id", null);
        bean.name = object.optString("name", bean.id);
        bean.folderName = object.optString("folderName", bean.id);
        bean.packageId = object.optString("packageId", null);
        // Must follow the id read, and skuId must follow this line, since each default is the
        // value read just before.
        bean.productId = object.optString("productId", bean.id);
        bean.skuId = object.optString("skuId", bean.productId);
        bean.flagKey = bean.id;
        bean.type = object.optInt("type", 1);
        bean.unlockType = object.optInt("unlockType", 0);
        // With no "priceType" key the default depends on unlockType: 0 gives priceType 1, and any
        // other value, for example 2, gives 0. This is why unlockType is read first.
        bean.priceType = object.optInt("priceType", bean.unlockType == 0 ? 1 : 0);
        bean.stickerType = object.optInt("stickerType", 0);
        bean.stickerCount = object.optInt("stickerCount", 0);
        bean.count = bean.stickerCount;
        bean.animated = object.optBoolean("animated", false);
        bean.iconUrl = object.optString("iconURL", null);
        bean.zipUrl = object.optString("zipURL", null);
        // content is built even when "content" is missing, because StickerGroupDetail swaps null
        // for an empty object. detail, priceConfig and product point to this same instance, so a
        // change made through one is seen through all.
        bean.content = new StickerGroupDetail(object.optJSONObject("content"));
        bean.detail = bean.content;
        bean.priceConfig = bean.content;
        bean.product = bean.content;
        bean.json = object.toString();
        return bean;
    }
}
