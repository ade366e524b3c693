package com.cody.evrato.utils;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account and purchase calls to the app's server. Nothing here grants a purchase: only the server's answer is stored. */
public class PayUtils {
    private static final String PREFS = "evrato.pay";

    public interface RunnableObject {
        void onResult(JSONArray data);
    }

    /** The signed-in user's token, or "" when no one is signed in. */
    public static String getToken(Context context) {
        // Every fetch is skipped while this is empty.
        return context.getSharedPreferences(PREFS, 0).getString("token", "");
    }

    /** POSTs the body with the token; the reply's text, or null when the call fails. Blocks. */
    public static String request(String url, String body, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // 15 seconds each for connecting and for reading. A timeout returns null like any
            // other IO failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            // The token is the whole Authorization header, with no scheme in front of it.
            connection.setRequestProperty("Authorization", token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200 gives null, the same as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // The connection is closed on every path, whether the call returned or failed.
                connection.disconnect();
            }
        }
    }

    /** Fetches the user's account and stores it, then runs the callback on the screen's thread; in the background when asked. */
    public static void syncAccount(Activity activity, boolean background, Runnable callback) {
        Runnable sync = () -> {
            JSONArray data = fetch(activity, "https://api.app.example/user/get_account");
            // A failed fetch keeps the stored account, and the callback still runs.
            if (data != null) {
                activity.getSharedPreferences(PREFS, 0).edit().putString("account", data.toString()).apply();
            }
            if (callback != null) {
                activity.runOnUiThread(callback);
            }
        };
        if (background) {
            new Thread(sync).start();
        } else {
            // Run in place, this blocks the calling thread for the network call. Android refuses
            // network I/O on the main thread.
            sync.run();
        }
    }

    /** Fetches the user's purchases in the background and stores them; the callback, if any, gets them. */
    public static void syncPurchases(Activity activity, RunnableObject callback) {
        new Thread(() -> {
            JSONArray data = fetch(activity, "https://api.app.example/user/get_purchases");
            // Unlike syncAccount, the callback runs only on success, and on the worker thread
            // rather than the UI thread.
            if (data != null) {
                activity.getSharedPreferences(PREFS, 0).edit().putString("purchases", data.toString()).apply();
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        }).start();
    }

    private static JSONArray fetch(Activity activity, String url) {
        String token = getToken(activity);
        if (token.isEmpty()) {
            return null;
        }
        String reply = request(url, "", token);
        if (reply == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(reply);
            // The body must also carry status 200. A missing or non-array "data" gives null.
            return jsonObject.optInt("status") == 200 ? jsonObject.optJSONArray("data") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
