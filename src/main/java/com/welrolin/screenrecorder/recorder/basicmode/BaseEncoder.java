package com.welrolin.screenrecorder.recorder.basicmode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder run in asynchronous mode; the callback hears each output buffer, the
 * output format and errors.
 */
abstract class BaseEncoder implements CodecSource {

    abstract static class Callback {
        abstract void onOutputBuffer(BaseEncoder codec, int index, MediaCodec.BufferInfo info);

        abstract void onError(CodecSource source, Exception exception);

        abstract void onFormatChanged(BaseEncoder codec, MediaFormat format);
    }

    private final String codecName;
    private final String mimeType;
    private MediaCodec encoder;
    private Callback callback;
    private InputListener inputListener;

    /** Fills the input buffers of an encoder that has no input surface. */
    interface InputListener {
        void onInputBuffer(int index);
    }

    BaseEncoder(String codecName, String mimeType) {
        this.codecName = codecName;
        this.mimeType = mimeType;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    protected abstract MediaFormat createMediaFormat();

    /** Runs between configure and start, e.g. to create the input surface. */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    /** Creates, configures and starts the codec; a codec that cannot be made is reported to the callback. */
    @Override
    public void start() {
        // A second start without release throws. Release clears the codec, so start may run again
        // afterwards.
        if (encoder != null) throw new IllegalStateException("started");
        try {
            encoder = createEncoder();
        } catch (IOException e) {
            // The failure goes to the callback, not to the caller. The codec stays null, so stop
            // and release do nothing.
            if (callback != null) callback.onError(this, e);
            return;
        }
        // In asynchronous mode the callback must be set before configure.
        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                // Without an input listener, input buffers stay unqueued, as with surface input.
                if (inputListener != null) inputListener.onInputBuffer(index);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                if (callback != null) callback.onOutputBuffer(BaseEncoder.this, index, info);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                if (callback != null) callback.onError(BaseEncoder.this, e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                if (callback != null) callback.onFormatChanged(BaseEncoder.this, format);
            }
        });
        encoder.configure(createMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        onEncoderConfigured(encoder);
        encoder.start();
    }

    /** The named codec when the device has it, else the first encoder of the mime type. */
    private MediaCodec createEncoder() throws IOException {
        if (codecName != null) {
            try {
                // An unknown name throws IllegalArgumentException, which falls back to the mime
                // type.
                return MediaCodec.createByCodecName(codecName);
            } catch (IOException | IllegalArgumentException e) {
                // falls back to the mime type
            }
        }
        // This may also throw IOException, which start reports to the callback.
        return MediaCodec.createEncoderByType(mimeType);
    }

    protected final MediaCodec getEncoder() {
        return encoder;
    }

    ByteBuffer getInputBuffer(int index) {
        // These buffer calls are valid only between start and release, because the codec is null
        // outside that span.
        return encoder.getInputBuffer(index);
    }

    void queueInputBuffer(int index, int offset, int size, long ptsUs, int flags) {
        encoder.queueInputBuffer(index, offset, size, ptsUs, flags);
    }

    ByteBuffer getOutputBuffer(int index) {
        return encoder.getOutputBuffer(index);
    }

    void releaseOutputBuffer(int index) {
        // Output buffers are returned without rendering to a surface.
        encoder.releaseOutputBuffer(index, false);
    }

    @Override
    public void stop() {
        // stop leaves the codec in place for release.
        if (encoder != null) encoder.stop();
    }

    @Override
    public void release() {
        if (encoder != null) {
            encoder.release();
            // Clearing the field lets a later start create a new codec.
            encoder = null;
        }
    }
}
