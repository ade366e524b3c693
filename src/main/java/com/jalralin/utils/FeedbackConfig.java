/*
 * Returns a fixed feedback address string.
 */
package com.jalralin.utils;

public class FeedbackConfig {
    public static String getFeedbackAddress() {
        return "feedback@support.example";
    }

}
