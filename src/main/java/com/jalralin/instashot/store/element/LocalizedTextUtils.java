package com.jalralin.instashot.store.element;

import android.text.TextUtils;

/**
 * Picks a display text: the localized one when there is one, else the default.
 */
public class LocalizedTextUtils {

    public static String getLongText(String localized, String defaultValue) {
        return TextUtils.isEmpty(localized) ? defaultValue : localized;
    }

    /** Like getLongText, but only up to the first line break. */
    public static String getShortText(String localized, String defaultValue) {
        String text = TextUtils.isEmpty(localized) ? defaultValue : localized;
        if (text == null) {
            return null;
        }
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }
}
