/*
 * Keeps the server host used to rewrite request URLs, read from preferences by loadDomain and
 * persisted by setDomain only when the new value is non-blank and different.
 */
package com.welrolin.screenrecorder.utils;

import android.text.TextUtils;

public class ServerConfig {

    private static String domain = "app.com";

    public static void loadDomain() {

        domain = PrefsUtils.getString2("serverDomain", domain);
    }

    public static String replaceDomain(String request) {

        if (TextUtils.isEmpty(domain))
            return request;

        return request.replaceAll("//.*?/", "//" + domain + '/');
    }

    public static void setDomain(String domain) {

        if (domain == null || domain.trim().equals("") || domain.equals(ServerConfig.domain))
            return;

        PrefsUtils.putString2("serverDomain", domain);
        ServerConfig.domain = domain;
    }
}
