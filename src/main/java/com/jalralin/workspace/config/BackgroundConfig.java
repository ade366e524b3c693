/*
 * Stores one background item as a JSON object string and parses it back into a BackgroundItem
 * built through its Context constructor.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BackgroundItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BackgroundConfig extends BaseProfileConfig {

    public BackgroundConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        return gsonBuilder.registerTypeAdapter(BackgroundItem.class,
            new BaseInstanceCreator<BackgroundItem>(ctx) {
                @Override
                public BackgroundItem createInstance(Type type) {
                    return new BackgroundItem(context);
                }
            })
            .create();
    }

    /**
     * configJson holds a single object, not a list. A null configJson yields null, and so does any
     * parse failure, after the error is printed.
     */
    public BackgroundItem getBackground() {
        try {
            return gson.fromJson(configJson, new TypeToken<BackgroundItem>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
