/*
 * Base for every config section: it keeps the section's JSON as a string and gives each instance a
 * Gson built during construction by the overridable createGson.
 */
package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Matrix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import unnamed.MatrixJsonAdapter;

public abstract class BaseProfileConfig {
    @SerializedName("ConfigJson")
    public String configJson;

    /**
     * Initialized before the constructor body runs, so the builder already exists when the
     * constructor calls createGson.
     */
    transient GsonBuilder gsonBuilder = new GsonBuilder();

    transient Gson gson;

    transient Context context;

    public BaseProfileConfig(Context context) {
        this.context = context;
        // This call dispatches to the subclass override before any subclass field initializer has
        // run, so overrides may use only the inherited builder and the ctx argument.
        this.gson = createGson(context);
    }

    protected Gson createGson(Context ctx) {
        // skip final (16), transient (128) and static (8) fields
        return gsonBuilder.registerTypeAdapter(Matrix.class, new MatrixJsonAdapter())
            .excludeFieldsWithModifiers(16, 128, 8)
            .create();
    }
}
