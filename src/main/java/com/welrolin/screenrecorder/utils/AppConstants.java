/*
 * Static constants shared across the app: language display names, the terms page address and the
 * server endpoint.
 */
package com.welrolin.screenrecorder.utils;

import android.os.Build;

public class AppConstants {
    public static final String[] languageNames = {"English", "Português", "Español", "Русский", "Indonesia", "Türkçe", "العربية", "Deutsch", "Français", "Italiano", "日本語", "한국어", "Bahasa Melayu", "Polski", "Română", "Українська", "Čeština", "Nederlands", "ไทย", "Tiếng Việt", "简体中文", "繁體中文", "हिन्दी", "Magyar", "فارسی", "Svenska", "Dansk", "Ελληνικά"};
    public static String termsUrl = "https://app.com/terms.html";
    /**
     * Chosen once at class load: API 28 (P) and newer get the HTTPS endpoint on port 8080, older
     * releases get the HTTP one.
     */
    public static final String serverUrl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? "https://ads.server.example:8080/screenRecorder"
            : "http://ads.server.example/screenRecorder";
}
