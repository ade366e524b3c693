package unnamed;

import com.jalralin.baseutils.utils.Analytics;

/**
 * Reports of a save's audio track, under the "SaveAudio" category.
 */
public class SaveAudioStatistics extends BaseSaveStatistics {

    /** The audio was still being written when muxing began. */
    public static void reportAudioNotFinished() {
        // The event name alone says what went wrong, so the detail is empty.
        Analytics.logErrorEvent(appContext(), "SaveAudio", "AudioNotFinished", "");
    }
}
