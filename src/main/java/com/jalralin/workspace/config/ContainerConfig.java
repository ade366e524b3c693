/*
 * Stores the grid container as a single JSON object string and parses it back into a
 * GridContainerItem created through its Context constructor.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ContainerConfig extends BaseProfileConfig {

    public ContainerConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context ctx) {
        super.createGson(ctx);
        return gsonBuilder.registerTypeAdapter(GridContainerItem.class,
            new BaseInstanceCreator<GridContainerItem>(ctx) {
                @Override
                public GridContainerItem createInstance(Type type) {
                    return new GridContainerItem(context);
                }
            })
            .create();
    }

    /**
     * Returns null when configJson is null or parsing throws. ImageProjectProfile writes this
     * string from the draft's gridContainerItem, which is serialized as "null" when absent.
     */
    public GridContainerItem getContainer() {
        try {
            return gson.fromJson(configJson, new TypeToken<GridContainerItem>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
