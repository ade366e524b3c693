/*
 * Hands the given address straight to MediaUtils.openPlayStore.
 */
package com.jalralin.utils;

import android.content.Context;

public class EmailHelper {
    public static void sendFeedback(Context context, String address) {
        MediaUtils.openPlayStore(context, address);
    }
}
