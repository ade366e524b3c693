/*
 * Finds the largest video size an AVC codec from CodecUtils.selectCodec allows. It falls back to
 * 1080x1080 before Lollipop, when the lookup fails or returns no codec, or when there are no video
 * capabilities. getMaxSupportedDimension reduces that size to its shorter side.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Pair;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.VersionUtils;
import com.welrolin.screenrecorder.camera.cameraview.Size;

public class SaveVideoUtils {

    public static Size getMaxSupportedSize() {
        if (!VersionUtils.isLollipopOrLater()) {
            return new Size(1080, 1080);
        }
        Pair<String, MediaCodecInfo.CodecCapabilities> audio = null;
        try {
            audio = CodecUtils.selectCodec(MediaFormat.MIMETYPE_VIDEO_AVC, false);
        } catch (CodecUtils.CodecQueryException e) {
            e.printStackTrace();
        }
        if (audio == null || audio.first == null || audio.second == null) {
            Logger.info("SaveVideoUtils", "isSizeSupportedV21=false--info=null");
            return new Size(1080, 1080);
        }
        MediaCodecInfo.VideoCapabilities capabilities = audio.second.getVideoCapabilities();
        if (capabilities == null) {
            return new Size(1080, 1080);
        }
        Logger.info("SaveVideoUtils", "width range:" + capabilities.getSupportedWidths().toString() + ", height range:" + capabilities.getSupportedHeights().toString());
        // Width and height are the upper ends of two separate ranges from the capabilities.
        return new Size(capabilities.getSupportedWidths().getUpper(), capabilities.getSupportedHeights().getUpper());
    }

    public static int getMaxSupportedDimension() {
        Size maxSize = getMaxSupportedSize();
        // For 4096x2304 this returns 2304, and for the fallback it returns 1080.
        return Math.min(maxSize.getWidth(), maxSize.getHeight());
    }
}
