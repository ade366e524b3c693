/*
 * Every public method ends in one of two calls: the event methods call event(), with only the kind
 * word at the front of the line changing ("event", "stat", "result", "detail", "value",
 * "secondary" or "error"), and the three exception methods call Logger.e with the throwable. No
 * state is kept apart from TAG, so the methods may be called in any order.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;

/**
 * The app's event tracking (category, action, label). No analytics service is reachable here,
 * so each event is written to the log under the tag "Analytics"; exceptions go to the log with
 * their stack trace.
 */
public class Analytics {
    /**
     * Shared by the event lines and the exception lines, so both are found under one log tag.
     */
    private static final String TAG = "Analytics";

    /**
     * Handed to TrackerConfig; the tracker calls nothing on it.
     */
    public interface Callback {
    }

    /**
     * Joins the parts as "kind: category/action/label"; for example ("stat", "Player", "play",
     * "ok") logs "stat: Player/play/ok", and a null part is printed as "null" by string
     * concatenation.
     */
    private static void event(String kind, String category, String action, String label) {
        Logger.log(TAG, kind + ": " + category + "/" + action + "/" + label);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        event("event", category, action, label);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        event("event", category, action, label);
    }

    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        // The value is appended to the label, so label "size" with value 5 gives "size=5"; since
        // the value is a boxed Long, null gives "size=null".
        event("event", category, action, label + "=" + value);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        event("event", category, action, label);
    }

    public static void reportEvent(Context context, String category, String action, String label) {
        event("event", category, action, label);
    }

    public static void reportStat(Context context, String category, String action, String label) {
        // Only the kind word "stat" sets these lines apart from plain events.
        event("stat", category, action, label);
    }

    public static void trackResult(Context context, String category, String action, String label) {
        event("result", category, action, label);
    }

    public static void logEventDetail(Context context, String category, String action, String label) {
        event("detail", category, action, label);
    }

    public static void logEventValue(Context context, String category, String action, String label) {
        event("value", category, action, label);
    }

    public static void logSecondaryEvent(Context context, String category, String action, String label) {
        event("secondary", category, action, label);
    }

    /**
     * Same label form as the Long overload but with a primitive long, so there is no null case;
     * label "size" with value 3 gives "size=3".
     */
    public static void logValueEvent(Context context, String category, String action, String label, long value) {
        event("value", category, action, label + "=" + value);
    }

    public static void logErrorEvent(Context context, String category, String action, String label) {
        event("error", category, action, label);
    }

    public static void trackErrorInfo(Context context, String category, String action, String label) {
        event("error", category, action, label);
    }

    public static void logException(Context context, String where, Throwable throwable, boolean fatal) {
        // Fatal adds a suffix to the message: where "load" with fatal true gives "exception at
        // load (fatal)", and false gives "exception at load".
        Logger.e(TAG, "exception at " + where + (fatal ? " (fatal)" : ""), throwable);
    }

    public static void logThrowable(Context context, String where, Throwable throwable, boolean fatal) {
        Logger.e(TAG, "exception at " + where + (fatal ? " (fatal)" : ""), throwable);
    }

    public static void reportException(Context context, String where, Throwable throwable, boolean fatal) {
        Logger.e(TAG, "exception at " + where + (fatal ? " (fatal)" : ""), throwable);
    }
}
