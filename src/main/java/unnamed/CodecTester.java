package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Finds what the device's H.264 encoder can do, as a CodecSupport code.
 */
public class CodecTester {

    public int runTest() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!"video/avc".equalsIgnoreCase(type)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                // Any H.264 encoder counts as passed; the first one found alone decides the code.
                // TIMEOUT is never returned here.
                int code = CodecSupport.SUCCESS;
                MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
                // Without video capabilities 1080p is taken as not supported.
                if (video != null && video.isSizeSupported(1920, 1080)) {
                    code |= CodecSupport.HIGH_RESOLUTION;
                }
                boolean high = false;
                for (MediaCodecInfo.CodecProfileLevel level : caps.profileLevels) {
                    // High if any listed level is High; otherwise the code says baseline, even
                    // when no profile is listed.
                    high |= level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                }
                return code | (high ? CodecSupport.PROFILE_HIGH : CodecSupport.PROFILE_BASELINE);
            }
        }
        // FAILED alone, with no size or profile bits, so getSize then gives 1280x720.
        return CodecSupport.FAILED;
    }
}
