/*
 * Hosts a full-size TextureView and drives one camera through it. open picks the id for the
 * current facing, lists its preview sizes largest first and starts the preview; close releases the
 * camera. The preview needs both a camera and a surface texture, so it is started again from
 * onSurfaceTextureAvailable when the texture arrives after open. toggleFacing closes and reopens
 * only if a camera is open. Listeners hear opened, closed and error events in the order they were
 * added.
 */
package com.welrolin.screenrecorder.camera.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CameraHelper;

/**
 * Shows the preview of the front or back camera (the face cam). Opening, closing and switching
 * are reported to the listeners.
 */
public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    /**
     * Copy-on-write, so adding listeners while events are delivered does not disturb the loop in
     * progress.
     */
    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts at FRONT and changes only through toggleFacing.
     */
    private Facing facing = Facing.FRONT;
    private Camera camera;
    /**
     * True only while open runs; finally clears it even when opening fails.
     */
    private boolean busy;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public Facing getFacing() {
        return facing;
    }

    public boolean isBusy() {
        return busy;
    }

    public void open() {
        // A second open while a camera is held does nothing.
        if (camera != null) return;
        busy = true;
        try {
            camera = CameraHelper.open(cameraIdFor(facing));
            List<Size> sizes = new ArrayList<>();
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                sizes.add(new Size(size.width, size.height));
            }
            // Size compares by area, so reverse order puts the largest area first. The sort is
            // stable, so sizes of equal area keep the order the camera listed them in.
            Collections.sort(sizes, Collections.reverseOrder());
            // onCameraOpened fires only after the preview was attempted. If there is no texture
            // yet, the preview waits for onSurfaceTextureAvailable.
            startPreview();
            for (CameraListener listener : listeners) listener.onCameraOpened(new CameraOptions(sizes));
        } catch (RuntimeException e) {
            if (camera != null) CameraHelper.release(camera);
            camera = null;
            for (CameraListener listener : listeners) {
                listener.onCameraError(new CameraException(e, CameraException.REASON_FAILED_TO_CONNECT));
            }
        } finally {
            busy = false;
        }
    }

    public void close() {
        // Nothing is released or reported when no camera is open.
        if (camera == null) return;
        CameraHelper.release(camera);
        camera = null;
        for (CameraListener listener : listeners) listener.onCameraClosed();
    }

    /**
     * Listeners are cleared only after close, so they still receive onCameraClosed.
     */
    public void destroy() {
        close();
        listeners.clear();
    }

    /** Switches between the front and back camera and returns the one now showing. */
    public Facing toggleFacing() {
        // Facing flips even with no camera open, so the next open uses the new side.
        facing = facing == Facing.FRONT ? Facing.BACK : Facing.FRONT;
        if (camera != null) {
            close();
            open();
        }
        return facing;
    }

    /**
     * Returns the first camera id with the wanted facing. A device without one falls back to
     * CameraHelper.getDefaultCameraId.
     */
    private static int cameraIdFor(Facing facing) {
        int wanted = facing == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) return id;
        }
        return CameraHelper.getDefaultCameraId();
    }

    private void startPreview() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (camera == null || texture == null) return;
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException e) {
            for (CameraListener listener : listeners) {
                listener.onCameraError(new CameraException(e, CameraException.REASON_DISCONNECTED));
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture. The camera is stopped but kept,
        // so a new texture starts the preview again.
        if (camera != null) camera.stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
