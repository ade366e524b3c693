/*
 * Keeps the stored text items as a JSON array in configJson and turns them into TextItem objects
 * through a Gson set up to build TextItem with the Context. onUpgrade rewrites each stored object
 * step by step according to the version the data was saved under, then writes the array back into
 * configJson. The steps add a default text block, rebuild bound fields, reset padding values, and
 * replace a zero colour with black. getTextItems deserializes the result and returns null if
 * parsing fails.
 */
package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Color;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import unnamed.TextStyle;

public class TextItemConfig extends BaseProfileConfig {
    private final String configName = "TextConfig";

    TextItemConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // The superclass call is made for its effect on gsonBuilder; its return value is ignored,
        // and this method's registration is added before create.
        super.createGson(context);
        // With this creator, Gson builds each TextItem through its Context constructor instead of
        // needing a no-argument one.
        return gsonBuilder.registerTypeAdapter(TextItem.class, new BaseInstanceCreator<TextItem>(context) {
            @Override
            public TextItem createInstance(Type type) {
                return createTextItem(type);
            }

            public TextItem createTextItem(Type type) {
                return new TextItem(context);
            }
        }).create();
    }

    /**
     * The defaults are serialized with the same gson and parsed back into a tree so they can be
     * inserted into a JsonObject.
     */
    private JsonElement buildDefaultTextJson() {
        TextStyle textStyle = new TextStyle();
        textStyle.setDefaultValues();

        return new JsonParser().parse(gson.toJson(textStyle));
    }

    private void migrateV217(JsonObject jsonObject) {
        if (jsonObject == null) return;
        // TI_2 is read before anything changes; it is the element copied into each TP_8 slot
        // below.
        JsonElement textPropertyElement = jsonObject.get("TI_2");
        JsonElement textItemPropertyElement = jsonObject.get("TI_9");

        // replace BOI_4 with a density-scaled value
        if (jsonObject.get("BOI_4") != null) {
            jsonObject.remove("BOI_4");
            jsonObject.addProperty("BOI_4", DimensionUtils.dpToPx(context, 25.0f));
        }

        if (textItemPropertyElement == null) {
            // add a default TI_9 block and copy TI_2 into every TP_8 entry
            jsonObject.add("TI_9", buildDefaultTextJson());

            if (jsonObject.get("TI_9") != null && jsonObject.get("TI_9").isJsonObject()) {
                // The length of TP_8 comes from the TextStyle defaults, and every slot gets the
                // same TI_2 element instance.
                JsonArray textPropertys = jsonObject.get("TI_9").getAsJsonObject().get("TP_8").getAsJsonArray();
                for (int i = 0; i < textPropertys.size(); i++) {
                    textPropertys.set(i, textPropertyElement);
                }
            }
        }
    }

    /**
     * Builds the BCI_ fields from older ones. BCI_1 copies BI_1, BCI_3 copies BOI_7, BCI_2 and
     * BCI_4 become 0, and BCI_5 is BOI_8 minus BOI_7; for example BOI_7 = 1000 and BOI_8 = 4000
     * give BCI_5 = 3000.
     */
    private void migrateBoundsV233(JsonObject jsonObject) {
        if (jsonObject == null) return;

        JsonElement boundConfigElement = jsonObject.get("BCI_1");
        JsonElement boundMovingElement = jsonObject.get("BCI_2");

        JsonElement posElement = jsonObject.get("BOI_7");
        JsonElement displayTimeElement = jsonObject.get("BOI_8");
        // The step is skipped only when both BCI_1 and BCI_2 exist; if just one exists, all five
        // keys are written again.
        if (boundConfigElement != null && boundMovingElement != null) {
            return;
        }
        // Passing values through gson.toJson and parse gives new tree nodes, so BCI_1 does not
        // share nodes with BI_1.
        jsonObject.add("BCI_1", new JsonParser().parse(gson.toJson(jsonObject.get("BI_1"))));
        jsonObject.add("BCI_2", new JsonParser().parse(gson.toJson(0)));
        jsonObject.add("BCI_3", new JsonParser().parse(gson.toJson(posElement)));
        jsonObject.add("BCI_4", new JsonParser().parse(gson.toJson(0)));
        long duration = displayTimeElement.getAsLong() - posElement.getAsLong();
        jsonObject.add("BCI_5", new JsonParser().parse(gson.toJson(duration)));
    }

    // resets BOI_4 and every TP_13 padding entry to density-scaled values
    private void migratePaddingV233(JsonObject jsonObject) {
        if (jsonObject == null) return;
        JsonElement textItemPropertyElement = jsonObject.get("TI_9");
        if (jsonObject.get("BOI_4") != null) {
            jsonObject.remove("BOI_4");
            // Data older than 218 runs both this step and migrateV217, so this 23 dp value
            // replaces the 25 dp one written there.
            jsonObject.addProperty("BOI_4", DimensionUtils.dpToPx(context, 23f));
        }

        if (textItemPropertyElement != null && textItemPropertyElement.getAsJsonObject().get("TP_13") != null) {
            JsonArray paddingJson = textItemPropertyElement.getAsJsonObject().get("TP_13").getAsJsonArray();
            for (int i = 0; i < paddingJson.size(); i++) {
                paddingJson.set(i, new JsonParser().parse(gson.toJson(DimensionUtils.dpToPx(context, 6f))));
            }
        }
    }

    // migrates the stored text items written by older versions
    public void onUpgrade(BaseProjectProfile baseProjectProfile, int oldVersion, int newVersion) {
        Logger.log("onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // configJson must hold a JSON array whose elements are all objects; getAsJsonObject throws
        // on any other element.
        JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            // The thresholds add up. Data saved under 200 gets all four steps, data under 230 gets
            // the bounds, padding and colour steps, data under 236 gets only the colour step, and
            // 239 or later gets none.
            if (oldVersion < 218) {
                migrateV217(jsonObject);
            }

            if (oldVersion < 234) {
                migrateBoundsV233(jsonObject);
                migratePaddingV233(jsonObject);
            }

            if (oldVersion < 239) {
                migrateColorV238(jsonObject);
            }
        }
        // The array is written back even when no step ran, which stores it in Gson's compact form.
        configJson = jsonArray.toString();
    }

    private void migrateColorV238(JsonObject jsonObject) {
        if (jsonObject != null) {
            JsonElement textItemPropertyElement = jsonObject.get("TI_9");

            if (textItemPropertyElement != null) {
                JsonObject textProperty = textItemPropertyElement.getAsJsonObject();
                JsonElement colorElement = textProperty.get("TP_2");

                // TP_2 is replaced only when it exists and holds 0. A missing TP_2 stays
                // missing.
                if (colorElement != null && colorElement.getAsInt() == 0) {
                    // Color.BLACK is the int -16777216, opaque black, so the stored 0 becomes a
                    // non-zero opaque colour.
                    textProperty.add("TP_2", new JsonParser().parse(gson.toJson(Color.BLACK)));
                }
            }
        }
    }

    /**
     * Any Throwable from parsing is printed and turned into a null return, so callers must handle
     * null.
     */
    public List<TextItem> getTextItems() {
        try {
            return gson.fromJson(configJson, new TypeToken<List<TextItem>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
