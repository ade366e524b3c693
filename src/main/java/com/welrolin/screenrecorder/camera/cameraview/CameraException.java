package com.welrolin.screenrecorder.camera.cameraview;

/** A camera that could not be opened (reason 1) or broke while showing (reason 2). */
public class CameraException extends RuntimeException {
    public static final int REASON_FAILED_TO_CONNECT = 1;
    public static final int REASON_DISCONNECTED = 2;

    private final int reason;

    /**
     * reason is one of the two constants above; cause is the exception that broke the camera.
     */
    public CameraException(Throwable cause, int reason) {
        super(cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
