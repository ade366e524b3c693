package unnamed;

import android.hardware.Camera;

/**
 * Holds the one camera the face cam may keep open at a time; init frees one that an earlier face-cam
 * window left open and names the camera to use when the wanted side has none.
 */
public class CameraHelper {
    private static Camera openCamera;
    private static int defaultCameraId;

    public static synchronized void init(int defaultId) {
        if (openCamera != null) {
            // A camera left open by an earlier window is stopped and released before the new
            // default is set.
            release(openCamera);
        }
        defaultCameraId = defaultId;
    }

    public static synchronized int getDefaultCameraId() {
        return defaultCameraId;
    }

    public static synchronized Camera open(int cameraId) {
        // Camera.open throws when the camera is in use or missing; openCamera then keeps its
        // previous value.
        openCamera = Camera.open(cameraId);
        return openCamera;
    }

    public static synchronized void release(Camera camera) {
        camera.stopPreview();
        camera.release();
        // Another camera is still released, but openCamera is left as it is.
        if (camera == openCamera) {
            openCamera = null;
        }
    }
}
