package com.ss.android.api.download.util;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.setting.DownloadSetting;

/**
 * Checks a download URL: http or https, and from an allowed host when the settings name any.
 */
public final class HeaderValidator {
    private HeaderValidator() {
    }

    public static boolean check(DownloadSetting setting, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Case is ignored; a URL without a scheme gives null and is refused.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // No setting, or an empty host list, lets any host through.
        if (setting == null || setting.getAllowedHosts().isEmpty()) {
            return true;
        }
        // Otherwise the host must equal one listed entry.
        return setting.getAllowedHosts().contains(uri.getHost());
    }
}
