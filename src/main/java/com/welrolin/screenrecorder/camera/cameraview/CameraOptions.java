/*
 * Carries the preview sizes that CameraView reads from the opened camera, already sorted largest
 * area first, to its listeners.
 */
package com.welrolin.screenrecorder.camera.cameraview;

import java.util.List;

/** What the opened camera offers: its preview sizes, largest first. */
public class CameraOptions {
    private final List<Size> previewSizes;

    CameraOptions(List<Size> previewSizes) {
        this.previewSizes = previewSizes;
    }

    public List<Size> getPreviewSizes() {
        return previewSizes;
    }
}
