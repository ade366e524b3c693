package com.jalralin.graphicproc.gestures;

import android.content.Context;

public class GestureHandlerFactory {

    public static GestureHandler create(Context context, GestureCallback callback) {
        return new GestureHandler(context, callback);
    }
}
