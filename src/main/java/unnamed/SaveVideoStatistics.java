/*
 * Sends video-save analytics events through Analytics, using the appContext inherited from
 * BaseSaveStatistics. reportStart logs a start event under the HW or SW category to both the
 * primary and the secondary logger, plus one shared VideoSaveStart event. The failure reporters
 * attach the error code as text, and reportEvent logs a numeric value under SaveVideo.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class SaveVideoStatistics extends BaseSaveStatistics {

    public static void reportStart(boolean hwEncoderSupported) {
        if (hwEncoderSupported) {
            Analytics.logEvent(appContext(), "VideoSaveHW", "Start", "");
            Analytics.logSecondaryEvent(appContext(), "VideoSaveHW", "Start", "");
            Analytics.logEvent(appContext(), "VideoSaveStart", "HWStart", "");
        } else {
            Analytics.logEvent(appContext(), "VideoSaveSW", "Start", "");
            Analytics.logSecondaryEvent(appContext(), "VideoSaveSW", "Start", "");
            Analytics.logEvent(appContext(), "VideoSaveStart", "SWStart", "");
        }
    }

    public static void reportContinueSaving() {
        Analytics.logEvent(appContext(), "VideoSaveHW", "SaveFailedReason", "ContinueSaving");
        Analytics.logSecondaryEvent(appContext(), "VideoSaveHW", "SaveFailedReason", "ContinueSaving");
    }

    public static void reportClipNotFinished(int errorCode) {
        Analytics.logErrorEvent(appContext(), "SaveVideo", "SaveVideoClipNotFinished", Integer.toString(errorCode));
    }

    public static void reportRetryFailed(int errorCode) {
        Analytics.logErrorEvent(appContext(), "SaveVideo", "RetryDoesnotWork", Integer.toString(errorCode));
    }

    public static void reportEvent(String eventID, String param1, long value) {
        Analytics.logValueEvent(appContext(), "SaveVideo", eventID, param1, value);
    }
}
