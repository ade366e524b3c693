package com.welrolin.screenrecorder.camera.cameraview;

import java.util.List;

/** What the opened camera offers: its preview sizes, largest first. */
public class CameraOptions {
    private final List<Size2> previewSizes;

    /**
     * Package-private, so only this package builds options; the list is held as given.
     */
    CameraOptions(List<Size2> previewSizes) {
        this.previewSizes = previewSizes;
    }

    public List<Size2> getPreviewSizes() {
        return previewSizes;
    }
}
