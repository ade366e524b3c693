package com.jalralin.instashot.saver;

/**
 * What a save task reports to its owner: start, progress (of max) and the result code (0 = saved).
 */
public interface SaveCallback {
    void onSaveStart();

    /**
     * max comes first; VideoSaverTaskGL passes it on as total.
     */
    void onProgress(int max, int progress);

    void onSaveFinished(int result);
}
