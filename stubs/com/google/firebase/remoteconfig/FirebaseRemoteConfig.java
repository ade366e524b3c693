// Stand-in for Firebase Remote Config: there is no config server here. The values are those of
// the file that the system property "remoteConfigFile" names (a JSON object, key -> value), read
// at each call as if fetched and activated; without the setting every key reads as its default.
// Not the real SDK.
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Makes fetched values active; false, as the file's values are always the active ones. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String file = System.getProperty("remoteConfigFile");
        if (file == null || file.isEmpty()) {
            return DEFAULT_VALUE_FOR_STRING;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .optString(key, DEFAULT_VALUE_FOR_STRING);
        } catch (Exception e) {
            return DEFAULT_VALUE_FOR_STRING;
        }
    }

    /** As the SDK reads a boolean: "1", "true", "t", "yes", "y", "on" are true (case aside). */
    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }
}
