/*
 * Writes recording choices to the app's settings through one shared instance.
 */
package unnamed;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;

/**
 * Recording choices made on the recordings tab, kept in the app's settings.
 */
public class RecordPreferences {

    private static final RecordPreferences INSTANCE = new RecordPreferences();

    public static RecordPreferences getInstance() {
        return INSTANCE;
    }

    /** Whether the next recording keeps its sound; the record button sets it before a start. */
    public void setSaveRecordingSound(boolean save) {
        // apply() updates the in-memory settings at once and writes them to disk in the
        // background.
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit()
                .putBoolean("SaveRecordingSound", save).apply();
    }
}
