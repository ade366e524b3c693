/*
 * Base for Gson InstanceCreator implementations that need an Android Context to build the
 * instances being deserialized.
 */
package com.jalralin.workspace;

import android.content.Context;

import com.google.gson.InstanceCreator;

/**
 * Deserialize the instance of class
 */
public abstract class BaseInstanceCreator<T> implements InstanceCreator<T> {
    protected Context context;

    public BaseInstanceCreator(Context context) {
        this.context = context;
    }
}
