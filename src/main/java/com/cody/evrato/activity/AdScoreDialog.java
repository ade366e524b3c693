package com.cody.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.cody.evrato.utils.MISC;

import org.json.JSONObject;

/**
 * The ad score offer: config "title", "message", "score" and "duration" (ms). Accepting sets the
 * score until the duration has passed and stores both where the start-up reads them.
 */
public class AdScoreDialog {
    public static void show(Activity activity, JSONObject config) {
        new AlertDialog.Builder(activity)
                .setTitle(config.optString("title"))
                .setMessage(config.optString("message"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A config without "score" keeps the current score.
                    MISC.adScore = config.optInt("score", MISC.adScore);
                    // Without "duration" the expiry is now, so the score has already run out.
                    MISC.adScoreExpire = System.currentTimeMillis() + config.optLong("duration");
                    // Each value gets its own prefs file, and each file has the same name as its
                    // key.
                    activity.getSharedPreferences("evrato.adscore_score", 0).edit()
                            .putInt("evrato.adscore_score", MISC.adScore).apply();
                    activity.getSharedPreferences("evrato.adscore_expire", 0).edit()
                            .putLong("evrato.adscore_expire", MISC.adScoreExpire).apply();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
