package com.jalralin.instashot.saver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalralin.instashot.videoengine.MediaInfo;

/**
 * Runs one save (HwVideoSaveTask) in the background for the save process and passes its start,
 * progress and result on to the listener.
 */
public class VideoSaverTaskGL {
    private final Context context;
    private Handler handler;
    private MediaInfo videoParams;
    private VideoSaveListener listener;
    private HwVideoSaveTask task;

    public VideoSaverTaskGL(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setVideoParams(MediaInfo videoParams) {
        this.videoParams = videoParams;
    }

    public void setSaveListener(VideoSaveListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A new task for each start; the callbacks use the listener set at the time they run.
        task = new HwVideoSaveTask(context, new SaveCallback() {
            @Override
            public void onSaveStart() {
                listener.onEncodeStart();
            }

            @Override
            public void onProgress(int max, int progress) {
                listener.onProgressUpdate(max, progress);
            }

            @Override
            public void onSaveFinished(int result) {
                listener.onEncodeResult(result);
            }
        });
        // Set before execute, so the task has it when it runs.
        task.setHandler(handler);
        // The thread pool, so the save does not wait behind other tasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoParams);
    }

    /** Stops the save at its next frame; it ends with 5120. */
    public void cancel() {
        // Before start there is no task and cancel does nothing.
        if (task != null) {
            task.forceRelease();
        }
    }
}
