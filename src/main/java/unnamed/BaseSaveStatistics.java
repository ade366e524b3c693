package unnamed;

import android.content.Context;

import com.jalralin.instashot.AppContext;

/**
 * Base of the save reports (SaveVideoStatistics, SaveAudioStatistics, SaveErrorStatistics): the
 * application context their events are logged with.
 */
public class BaseSaveStatistics {
    /**
     * Static, so the reports can log without a context of their own.
     */
    protected static Context appContext() {
        return AppContext.getContext();
    }
}
