package com.welrolin.screenrecorder.camera.cameraview;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Filters a list of sizes and return another list.
 */
public interface SizeFilter {
    /**
     * Returns a list even when none of the sizes pass.
     */
    @NonNull
    List<Size> filter(@NonNull List<Size> source);
}
