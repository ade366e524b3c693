package com.welrolin.screenrecorder.recorder.basicmode;

/** Something that feeds encoded media to a recording session and reports its errors. */
interface CodecSource {
    void start() throws java.io.IOException;

    void stop();

    void release();
}
