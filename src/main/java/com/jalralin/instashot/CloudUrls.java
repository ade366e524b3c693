package com.jalralin.instashot;

import android.content.Context;

/**
 * Where the editor's downloadable material lies. The server is set in the preference
 * "cloudBaseUrl" (this machine's by default); nothing is fetched from a fixed address.
 */
public class CloudUrls {
    private static final String DEFAULT_BASE = "http://127.0.0.1:8080/";

    private static String base() {
        Context context = AppContext.get();
        // Before AppContext.init has run there is no context, and the default server is used.
        String url = context == null ? null
                : com.jalralin.instashot.data.AppPreferences.getPreferences(context).getString("cloudBaseUrl", null);
        // The preference must end with "/", because the paths below are appended as they stand.
        return url != null ? url : DEFAULT_BASE;
    }

    public static String getStoreConfigUrl() {
        return base() + "store/store_config.json";
    }

    public static String getTwitterEmojiUrl() {
        return base() + "sticker/twitter_emoji.zip";
    }
}
