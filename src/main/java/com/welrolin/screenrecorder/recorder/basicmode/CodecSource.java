package com.welrolin.screenrecorder.recorder.basicmode;

/** Something that feeds encoded media to a recording session and reports its errors. */
interface CodecSource {
    void start();

    void stop();

    /**
     * Ends the source for good; SurfaceEncoder frees its input surface here before its base class.
     */
    void release();
}
