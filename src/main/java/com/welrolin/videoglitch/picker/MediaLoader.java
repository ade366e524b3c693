package com.welrolin.videoglitch.picker;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.picker.MediaFolder;

import java.util.List;

/** Loads the device's media grouped by folder: first the main list, then the rest. */
public class MediaLoader {

    /**
     * Neither list is ever null; the main list comes first.
     */
    public interface LoadCallback {
        void onPrimaryLoaded(@NonNull List<MediaFolder> data);

        void onSecondaryLoaded(@NonNull List<MediaFolder> data);
    }
}
