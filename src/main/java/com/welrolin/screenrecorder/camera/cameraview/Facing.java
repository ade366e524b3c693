package com.welrolin.screenrecorder.camera.cameraview;

/** Which camera shows: 0 the back one, 1 the front one (the values stored as "FacingType"). */
public enum Facing {
    /**
     * Kept apart from ordinal(), so reordering the constants keeps the stored values.
     */
    BACK(0), FRONT(1);

    private final int value;

    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
