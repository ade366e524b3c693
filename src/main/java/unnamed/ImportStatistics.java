package unnamed;

import android.util.Log;

/**
 * Logs how long opening a media file took and why it failed.
 */
public class ImportStatistics {
    /**
     * Only logcat lines under this tag; nothing else is reported here.
     */
    private static final String TAG = "ImportStatistics";

    public static void start() {
        Log.i(TAG, "import start");
    }

    public static void reportSuccessTime(long millis) {
        Log.i(TAG, "import took " + millis + " ms");
    }

    public static void reportFailureTime(long millis) {
        Log.w(TAG, "import failed after " + millis + " ms");
    }

    public static void reportError(String error) {
        Log.w(TAG, "import error " + error);
    }
}
