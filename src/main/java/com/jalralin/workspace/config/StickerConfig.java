/*
 * Keeps a project's stickers as a JSON array string and parses them into StickerItem objects
 * created through their Context constructor. upgrade rewrites older item JSON inside the stored
 * string, so getItems sees the new keys only after upgrade has run.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StickerConfig extends BaseProfileConfig {

    StickerConfig(Context context) {
        super(context);
    }

    /**
     * The base call has already added the Matrix adapter and the modifier exclusions to the shared
     * builder; this adds the StickerItem creator and builds the Gson.
     */
    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);

        return gsonBuilder.registerTypeAdapter(StickerItem.class,
            new BaseInstanceCreator<StickerItem>(ctx) {
                @Override
                public StickerItem createInstance(Type type) {
                    return new StickerItem(context);
                }
            })
            .create();
    }

    /**
     * Items lacking BCI_1 or BCI_2 get BCI_1 copied from BI_1, BCI_3 from BOI_7, zeros in BCI_2
     * and BCI_4, and BOI_8 minus BOI_7 in BCI_5, so 500 and 2500 give 2000. For such items, BOI_7
     * and BOI_8 are required because getAsLong is called on them.
     */
    private void upgradeItem(JsonObject obj) {
        if (obj == null) {
            return;
        }
        JsonElement bci1 = obj.get("BCI_1");
        JsonElement bci2 = obj.get("BCI_2");
        JsonElement boi7 = obj.get("BOI_7");
        JsonElement boi8 = obj.get("BOI_8");
        if (bci1 == null || bci2 == null) {
            obj.add("BCI_1", new JsonParser().parse(gson.toJson(obj.get("BI_1"))));
            obj.add("BCI_2", new JsonParser().parse(gson.toJson(0)));
            obj.add("BCI_3", new JsonParser().parse(gson.toJson(boi7)));
            obj.add("BCI_4", new JsonParser().parse(gson.toJson(0)));
            obj.add("BCI_5",
                new JsonParser().parse(gson.toJson(boi8.getAsLong() - boi7.getAsLong())));
        }

    }

    /**
     * Only an oldVersion below 234 triggers the rewrite. A null configJson, or an element that is
     * not a JSON object, makes the rewrite fail.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int currentVersion) {
        if (oldVersion < 234) {
            Logger.log("onUpgrade",
                "oldVersion:" + oldVersion + " newVersion:" + currentVersion);
            JsonArray array = gson.fromJson(configJson, JsonArray.class);
            for (int i = 0; i < array.size(); i++) {
                upgradeItem(array.get(i).getAsJsonObject());
            }
            configJson = array.toString();
        }
    }

    /**
     * Returns null if configJson is null or if parsing throws.
     */
    public List<StickerItem> getItems() {
        try {
            return gson.fromJson(configJson, new TypeToken<List<StickerItem>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
