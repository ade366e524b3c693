/*
 * Carries a loaded folder list from the loading thread to the caller's callback. onFilesLoaded
 * stores the list and posts this object through ScreenRecorderApp, and run then hands the list to
 * the listener. The listener is held weakly, so if it is gone at either step the result is
 * dropped.
 */
package com.welrolin.screenrecorder.picker;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.lang.ref.WeakReference;
import java.util.List;

public class ResultDispatcher implements MediaFileLoader.ResultCallback, Runnable
{
    private List<MediaFolder> pendingFolders;
    private WeakReference<MediaFileLoader.ResultCallback> listenerRef;


    ResultDispatcher(MediaFileLoader.ResultCallback listener)
    {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void run()
    {
        MediaFileLoader.ResultCallback listener = listenerRef.get();
        if (listener != null)
        {
            List<MediaFolder> folders = pendingFolders;
            if (folders != null)
            {
                listener.onFilesLoaded(folders);
                // Cleared after delivery, so a repeated run does not deliver the list twice.
                pendingFolders = null;
            }
        }
    }

    @Override
    public void onFilesLoaded(@NonNull final List<MediaFolder> folders)
    {
        MediaFileLoader.ResultCallback listener = listenerRef.get();
        if (listener == null) return;

        pendingFolders = folders;
        ScreenRecorderApp.getInstance().post(this);
    }
}
