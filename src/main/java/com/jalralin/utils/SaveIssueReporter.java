package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.Logger;

/**
 * Notes the problems a video save ran into: to the log, and as "SaveIssue" events.
 */
public class SaveIssueReporter {
    public static final String CLIP_DURATION_MISMATCH = "ClipDurationMismatch";
    public static final String MUX_DURATION_MISMATCH = "MuxDurationMismatch";

    /**
     * Each issue is logged and sent under category SaveVideo and action SaveIssue; pass one of the
     * constants above.
     */
    public static void logIssue(Context context, String issue) {
        Logger.log("SaveIssueReporter", issue);
        Analytics.logErrorEvent(context, "SaveVideo", "SaveIssue", issue);
    }

    public static void logMessage(String tag, String message) {
        Logger.log(tag, message);
    }

    /** The sound was still being written when muxing began. */
    public static void logAudioPending() {
        // Only logged, unlike logIssue, so no analytics event is sent.
        Logger.log("SaveIssueReporter", "AudioPending");
    }
}
