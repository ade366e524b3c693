package unnamed;

import android.util.Log;

/**
 * Logs what happened in an edit (a failed save and why).
 */
public class EditTracker {

    public static void track(String event) {
        // Only writes to logcat, at info level, under the tag EditTracker.
        Log.i("EditTracker", event);
    }
}
