/*
 * Sends save engine failures to Analytics as error events, using the application context that the
 * base class supplies. Each method fixes the event name and packs its details into the one label
 * string.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

/**
 * Reports of a save's engine errors, under the "SaveVideo" category.
 */
public class SaveErrorStatistics extends BaseSaveStatistics {

    public static void reportInvalidParam(String description, String invalidParams) {
        // The label joins both strings with a colon, so ("bad size", "w=0") is sent as "bad
        // size:w=0".
        Analytics.logErrorEvent(appContext(), "SaveVideo", "InvalidParam", description + ":" + invalidParams);
    }

    public static void reportNoLastTimestamp() {
        Analytics.logErrorEvent(appContext(), "SaveVideo", "NoLastTimestamp", "");
    }

    public static void reportEncodeFinished(int lastProgress) {
        Analytics.logErrorEvent(appContext(), "SaveVideo", "EncodeFinished", Integer.toString(lastProgress));
    }

    public static void reportErrorCode(int errorCode, String description) {
        // The code becomes part of the event name, so code 3 is sent as event "ErrorCode3" with
        // the description as its label.
        Analytics.logErrorEvent(appContext(), "SaveVideo", "ErrorCode" + errorCode, description);
    }
}
