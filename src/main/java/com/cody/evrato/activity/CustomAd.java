/*
 * Reads a whole JSON file as UTF-8 into config and shows its "title" as the screen title; a
 * missing "title" gives an empty title.
 */
package com.cody.evrato.activity;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A custom ad screen, shown from a JSON config file ("title"). */
public class CustomAd extends Activity {
    public JSONObject config;

    public void loadFile(File jsonFile) {
        try {
            config = new JSONObject(new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8));
            setTitle(config.optString("title"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
