package com.obrobex.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import unnamed.RateConfig;

/**
 * Opens this app's page in the store, or on the web when no store app is there.
 */
public class RateStore {

    public static void openStore(Context context, RateConfig config) {
        String packageName = context.getPackageName();
        // The market: scheme opens an installed store app; NEW_TASK lets a non-activity context
        // start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Same intent and flags, now pointing at the web page, when no app handles market:.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
