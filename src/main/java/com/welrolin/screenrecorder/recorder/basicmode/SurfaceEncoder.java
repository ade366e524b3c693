/*
 * Supplies video through an input surface rather than input buffers: BaseEncoder.start calls
 * onEncoderConfigured between configure and start, and that hook creates the surface, so
 * getInputSurface works only after start.
 */
package com.welrolin.screenrecorder.recorder.basicmode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/** The video encoder; the virtual display draws into its input surface. */
class SurfaceEncoder extends BaseEncoder {
    private final VideoEncodeConfig config;
    private Surface surface;

    SurfaceEncoder(VideoEncodeConfig config) {
        super(config.codecName, config.mimeType);
        this.config = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return config.toFormat();
    }

    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        // createInputSurface is allowed only after configure and before start, which is why it
        // sits in this hook.
        surface = encoder.createInputSurface();
    }

    Surface getInputSurface() {
        if (surface == null) throw new IllegalStateException("not started");
        return surface;
    }

    @Override
    public void release() {
        // The surface is released before the codec.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        super.release();
    }
}
