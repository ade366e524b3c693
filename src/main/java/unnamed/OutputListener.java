/*
 * Callback handed a MediaCodec output buffer together with its BufferInfo.
 */
package unnamed;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OutputListener {
    void onOutput(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);
}
