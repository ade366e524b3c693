/*
 * Stores the image grid's items as a JSON array string and parses them into GridImageItem objects
 * created through their Context constructor.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ImageConfig extends BaseProfileConfig {

    public ImageConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        gsonBuilder.registerTypeAdapter(GridImageItem.class,
            new BaseInstanceCreator<GridImageItem>(ctx) {
                @Override
                public GridImageItem createInstance(Type type) {
                    return new GridImageItem(context);
                }
            });
        // By this point the base call has already added the Matrix adapter and the modifier
        // exclusions to this builder.
        return gsonBuilder.create();
    }

    /**
     * Returns null when configJson is null or parsing throws. An empty JSON array gives an empty
     * list.
     */
    public List<GridImageItem> getImages() {
        try {
            return gson.fromJson(configJson, new TypeToken<List<GridImageItem>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
