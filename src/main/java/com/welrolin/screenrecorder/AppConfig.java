package com.welrolin.screenrecorder;

/** Build switches: debugMode turns on the test save folder and the debug-only settings rows. */
public class AppConfig {
    /**
     * A compile-time constant, so code under if (debugMode) is left out of the build.
     */
    public static final boolean debugMode = false;
}
