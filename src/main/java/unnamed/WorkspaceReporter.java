package unnamed;

import android.util.Log;

/**
 * Logs how opening and saving a draft went (video or image draft, result code).
 */
public class WorkspaceReporter {
    private static final String TAG = "WorkspaceReporter";

    public static void reportResult(boolean video, int code) {
        // Results log at info level, errors and failures at warn. A false flag always reads as an
        // image draft.
        Log.i(TAG, (video ? "video" : "image") + " draft result " + code);
    }

    public static void reportError(boolean video, int code) {
        Log.w(TAG, (video ? "video" : "image") + " draft error " + code);
    }

    public static void reportFailure(boolean video, int code) {
        Log.w(TAG, (video ? "video" : "image") + " draft failure " + code);
    }
}
