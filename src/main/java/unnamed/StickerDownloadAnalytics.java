package unnamed;

import android.util.Log;

/**
 * Logs the downloads of cloud sticker packs: started, done (with its time) or failed.
 */
public class StickerDownloadAnalytics {
    private static final String TAG = "StickerDownload";

    /**
     * Every line ends in "paid" or "free"; state and detail are written as given, e.g. "start 12
     * free".
     */
    public static void logDownload(String state, String detail, boolean paid) {
        Log.i(TAG, state + " " + detail + (paid ? " paid" : " free"));
    }

    /**
     * seconds arrives as text the caller has already formatted.
     */
    public static void logSuccess(String stickerId, String seconds, boolean paid) {
        Log.i(TAG, "success " + stickerId + " in " + seconds + " s" + (paid ? " paid" : " free"));
    }

    public static void logFailure(String stickerId, String name, boolean paid) {
        Log.i(TAG, "failure " + stickerId + " " + name + (paid ? " paid" : " free"));
    }
}
