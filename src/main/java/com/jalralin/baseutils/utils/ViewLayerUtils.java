/*
 * Switches a view between software and hardware layer rendering through ViewCompat.setLayerType,
 * passing no Paint.
 */
package com.jalralin.baseutils.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewLayerUtils {
    public static void setSoftwareLayer(View view) {
        ViewCompat.setLayerType(view, View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void setHardwareLayer(View view) {
        ViewCompat.setLayerType(view, View.LAYER_TYPE_HARDWARE, null);
    }
}
