/*
 * Callback that receives one encoded media buffer with its codec metadata.
 */
package unnamed;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface EncodedDataListener {
    public void onEncodedData(ByteBuffer byteBuffer, MediaCodec.BufferInfo info);
}
