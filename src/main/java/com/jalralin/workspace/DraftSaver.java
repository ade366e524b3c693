/*
 * Runs draft saves one at a time on a dedicated background HandlerThread, through a lazily created
 * singleton that also acts as an Executor. saveAsync drops any saves still waiting before posting
 * the new one, so only the newest request stays queued. A save that is already running is not
 * interrupted. Failures are caught and logged, never thrown to the caller.
 */
package com.jalralin.workspace;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.ProjectData;

import java.util.concurrent.Executor;

public class DraftSaver
        implements Executor {

    private static DraftSaver instance;
    private Handler handler;

    private DraftSaver() {
        // The thread is started before its looper is read, so the Handler posts onto that thread.
        HandlerThread handlerThread = new HandlerThread("SaveDraftBuilder");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public static DraftSaver getInstance() {
        if (instance == null) {
            synchronized (DraftSaver.class) {
                if (instance == null) {
                    instance = new DraftSaver();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        handler.post(runnable);
    }

    public void saveAsync(BaseWorkspace workspace, ProjectData editInfo) {
        // Both arguments are required. If either is null, the call is logged and nothing is
        // queued.
        if (workspace == null || editInfo == null) {
            Logger.log("SaveDraftBuilder", "Save Workspace failed, No Workspace instance created, workspace=" + workspace + ", editInfo=" + editInfo);
            return;
        }
        // Clearing the queue first means a burst of edits ends in a single save of the latest
        // state.
        cleanupQueue();
        execute(() -> saveWorkspace(workspace, editInfo));
    }

    private static void saveWorkspace(BaseWorkspace workspace, ProjectData editInfo) {
        // isSuc stays false if saveDraft throws, so the finally block logs failure in that case
        // too.
        boolean isSuc = false;
        try {
            isSuc = workspace.saveDraft(editInfo);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.logError("SaveDraftBuilder", "Save Workspace exception", e);
        } finally {
            Logger.log("SaveDraftBuilder", "Save Workspace " + (isSuc ? "success!"
                    : "failed, Serialization failed!"));
        }
    }

    private void cleanupQueue() {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            Logger.logError("SaveDraftBuilder", "cleanupQueue occur exception", e);
        }
    }
}
