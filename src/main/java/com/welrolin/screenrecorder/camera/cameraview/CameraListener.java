package com.welrolin.screenrecorder.camera.cameraview;

import androidx.annotation.NonNull;

/** Hears the camera view open, close and fail; each callback does nothing unless overridden. */
public abstract class CameraListener {
    /**
     * Called after open, whose preview may only start later, once the surface exists.
     */
    public void onCameraOpened(@NonNull CameraOptions options) {
    }

    public void onCameraClosed() {
    }

    public void onCameraError(@NonNull CameraException exception) {
    }
}
