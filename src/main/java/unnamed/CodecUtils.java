package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Pair;

/** Finds the device's codec for a mime type. */
public class CodecUtils {

    public static class CodecQueryException extends Exception {
        CodecQueryException(Throwable cause) {
            super(cause);
        }
    }

    /** The first decoder (decoder true) or encoder of the mime type with its capabilities, or null. */
    public static Pair<String, MediaCodecInfo.CodecCapabilities> selectCodec(String mimeType, boolean decoder)
            throws CodecQueryException {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Encoders are skipped when a decoder is asked for, decoders otherwise.
                if (info.isEncoder() == decoder) continue;
                for (String type : info.getSupportedTypes()) {
                    // Case-insensitive, so "VIDEO/AVC" matches "video/avc".
                    if (type.equalsIgnoreCase(mimeType)) {
                        return Pair.create(info.getName(), info.getCapabilitiesForType(type));
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime errors from the codec list or capability queries come out as the checked
            // CodecQueryException.
            throw new CodecQueryException(e);
        }
        // No codec of this type.
        return null;
    }
}
