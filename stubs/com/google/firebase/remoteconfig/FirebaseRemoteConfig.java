// Stand-in for Firebase Remote Config: there is no config server here, so nothing is ever fetched
// or activated and every key reads as the default value. Not the real SDK.
package com.google.firebase.remoteconfig;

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

    /** Makes fetched values active; false, as no fetch can reach a server here. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
