/*
 * Parses one fixed store config string with StoreStickerData.parse and checks the version, store
 * header, banners and sticker packs it yields. It also checks the defaults for fields a pack
 * leaves out and that a pack needing a newer app is dropped. Finally it checks that each pack
 * keeps its source JSON, so the pack can be read again on its own.
 */
package com.jalralin.instashot.store.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sticker part of the store config, as the sticker store and the sticker tabs read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreStickerConfigTest {
    /**
     * Three packs: a fully filled one, one whose minVersion 999 is above the version passed to
     * parse, and one with only an id and the animated flag, so the defaults show.
     */
    private static final String CONFIG = "{\"version\": 7,"
            + "\"store\": {\"id\": \"store\", \"content\": {\"localizedInfo\": {\"en\": {\"title\": \"Store\", \"price\": \"$2.99\"}}}},"
            + "\"banners\": [{\"id\": \"b1\", \"imageURL\": \"http://h/b1.webp\", \"language\": \"en,de\"}],"
            + "\"category\": {\"sticker\": ["
            + " {\"id\": \"cats\", \"type\": 2, \"unlockType\": 2, \"productId\": \"com.x.cats\", \"stickerCount\": 12,"
            + "  \"iconURL\": \"http://h/cats.png\", \"zipURL\": \"http://h/cats.zip\","
            + "  \"content\": {\"imageURL\": \"http://h/cats.webp\", \"imageSize\": {\"width\": 600, \"height\": 300},"
            + "   \"localizedInfo\": {\"en\": {\"title\": \"Cats\", \"description\": \"d\", \"price\": \"$0.99\"}, \"de\": {\"title\": \"Katzen\"}}}},"
            + " {\"id\": \"future\", \"minVersion\": 999},"
            + " {\"id\": \"dogs\", \"animated\": true}"
            + "]}}";

    @Test
    public void parsesPacksBannersAndHeader() throws Exception {
        // 100 is the version compared with each pack's minVersion; 999 is higher, so future is
        // skipped and two packs remain.
        StoreStickerData data = StoreStickerData.parse(CONFIG, 100);

        assertEquals(7, data.version);
        assertEquals("Store", data.storeItem.content.localizedInfo.get("en").title);
        // The store header's price is read from its English localized entry.
        assertEquals("$2.99", data.storeItem.product.prices.get("en").price);
        assertEquals(1, data.banners.size());
        assertEquals("en,de", data.banners.get(0).language);

        // a pack for a newer app version is left out
        assertEquals(2, data.stickers.size());
        StoreStickerBean cats = data.stickers.get(0);
        assertEquals("cats", cats.id);
        // No name is given, so the pack's name is its id.
        assertEquals("cats", cats.name);
        assertEquals("com.x.cats", cats.productId);
        assertEquals(2, cats.type);
        assertEquals(2, cats.unlockType);
        assertEquals(12, cats.stickerCount);
        assertEquals("http://h/cats.zip", cats.zipUrl);
        assertEquals(600, cats.content.imageSize.getWidth());
        // The German entry carries only a title, yet it is still kept in the price config's locale
        // map.
        assertEquals("Katzen", cats.priceConfig.localePrices.get("de").title);
        // detail refers to the same content object as content.
        assertSame(cats.content, cats.detail);

        // defaults: free, unlocked, not animated; product id is the id
        StoreStickerBean dogs = data.stickers.get(1);
        // dogs gives no type, unlock type or product id, so type 1, unlock type 0 and its own id
        // are used; its index is -1.
        assertEquals(1, dogs.type);
        assertEquals(0, dogs.unlockType);
        assertEquals("dogs", dogs.productId);
        assertTrue(dogs.animated);
        assertFalse(cats.animated);
        assertEquals(-1, dogs.index);
    }

    @Test
    public void keepsTheEntryItWasReadFrom() throws Exception {
        StoreStickerBean cats = StoreStickerData.parse(CONFIG, 100).stickers.get(0);
        // cats.json holds the pack's source entry, so fromJson rebuilds the same id, zip URL and
        // localized price.
        StoreStickerBean again = StoreStickerBean.fromJson(new JSONObject(cats.json));
        assertEquals(cats.id, again.id);
        assertEquals(cats.zipUrl, again.zipUrl);
        assertEquals("$0.99", again.content.localizedInfo.get("en").price);
        // A null config string gives null rather than empty data.
        assertNull(StoreStickerData.parse(null, 1));
    }
}
