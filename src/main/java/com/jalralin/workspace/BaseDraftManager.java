/*
 * Base for the image and video draft managers. The constructor first lets the subclass clear
 * persisted state through clearStaleState, then stores the draft directory path. It also holds a
 * single-thread executor shared by all instances, a main-thread handler, a profile list, and a
 * comparator that orders files newest first.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.workspace.config.BaseProjectProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The editing state draft manager is used to
 * manage the image editing state and video editing state.
 */
abstract class BaseDraftManager<T extends BaseProjectProfile> {

    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String           tag             = "BaseDraftManager";
    private final Handler          mainHandler     = new Handler(Looper.getMainLooper());
    private final List<T>          profiles        = new ArrayList<>();
    private final Comparator<File> fileComparator  = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return compareByModified(o1, o2);
        }

        public int compareByModified(File lhs, File rhs) {
            // Swapping the arguments makes the file with the later lastModified sort first.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    };
    private       String           draftPath;

    BaseDraftManager(Context context, String draftPath) {
        // This runs before subclass field initialisers, so an override can rely only on the
        // context argument, not on its own fields.
        clearStaleState(context);

        this.draftPath = draftPath;
    }

    protected abstract void clearStaleState(Context context);

}
