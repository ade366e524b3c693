package com.jalralin.instashot.saver;

/**
 * What the save process hears from its save task: start, progress (completed of total) and the
 * result code (0 = saved).
 */
public interface VideoSaveListener {
    void onEncodeStart();

    /**
     * total comes before completed, as in SaveCallback.onProgress.
     */
    void onProgressUpdate(int total, int completed);

    void onEncodeResult(int result);
}
