/*
 * The constructor reads the Orientation, Fps and Quality settings once and fixes the size, frame
 * rate and bit rate from them. prepare then builds the codec, takes its input surface and starts
 * it, and creates the virtual display that draws into that surface. release frees the display and
 * the surface before the base class release.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ResolutionOptions;

import java.io.IOException;

/**
 * The video track of a recording: the screen, mirrored by a virtual display of the projection into
 * the codec's input surface, at the resolution, frame rate, bit rate and orientation the settings
 * choose.
 */
public class VideoEncoder extends EncoderBase {
    private static final String MIME_TYPE = "video/avc";

    private final MediaProjection projection;
    private final int density;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitRate;
    private Surface surface;
    private VirtualDisplay display;

    public VideoEncoder(EncoderConfig muxer, Listener listener, MediaProjection projection,
                        int screenWidth, int screenHeight, int density) {
        super(muxer, listener);
        this.projection = projection;
        this.density = density;
        SharedPreferences prefs = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext());
        // Each setting defaults to 0, which means the screen's own orientation and the automatic
        // frame rate and bit rate.
        Point size = videoSize(screenWidth, screenHeight, ResolutionOptions.getResolutionValue(),
                prefs.getInt("Orientation", 0));
        width = size.x;
        height = size.y;
        frameRate = frameRate(prefs.getInt("Fps", 0));
        bitRate = bitRate(prefs.getInt("Quality", 0), width, height, frameRate);
    }

    /**
     * The encoded size: the short side is the chosen resolution (never above the screen's), the long
     * side keeps the screen's ratio; orientation 1 is landscape, 2 portrait, 0 the screen's own.
     * Both sides are even, as encoders need.
     */
    static Point videoSize(int screenWidth, int screenHeight, int resolution, int orientation) {
        int screenShort = Math.min(screenWidth, screenHeight);
        int screenLong = Math.max(screenWidth, screenHeight);
        int shortSide = Math.min(resolution, screenShort);
        // Computed in long so the product cannot overflow, and the division truncates. A 1080x2400
        // screen at resolution 721 gives 721 and 1602, and the mask makes them 720 and 1602. Both
        // screen sides must be nonzero.
        int longSide = (int) ((long) shortSide * screenLong / screenShort);
        shortSide &= ~1;
        longSide &= ~1;
        // Any orientation other than 0 or 1 gives portrait.
        boolean landscape = orientation == 1 || (orientation == 0 && screenWidth > screenHeight);
        return landscape ? new Point(longSide, shortSide) : new Point(shortSide, longSide);
    }

    /** The "Fps" choice: 0 is auto (30), else the frame rate of its label, e.g. "60FPS". */
    static int frameRate(int fpsIndex) {
        // An index outside the labels gives 30. A label must be digits followed by FPS, or
        // parseInt throws.
        if (fpsIndex <= 0 || fpsIndex >= ResolutionOptions.fpsLabels.length) return 30;
        return Integer.parseInt(ResolutionOptions.fpsLabels[fpsIndex].replace("FPS", ""));
    }

    /** The "Quality" choice: 0 is auto (by size and frame rate), else the rate of its label, e.g. "8Mbps". */
    static int bitRate(int qualityIndex, int width, int height, int frameRate) {
        String[] options = ResolutionOptions.qualityOptions();
        if (qualityIndex <= 0 || qualityIndex >= options.length) {
            // For 720x1560 at 30 fps this is 0.25 x 30 x 720 x 1560 = 8,424,000 bits per second.
            return (int) (0.25f * frameRate * width * height);
        }
        // Only whole megabits parse. Removing the suffix leaves the number, which is multiplied by
        // 1,000,000.
        return Integer.parseInt(options[qualityIndex].replace("Mbps", "")) * 1000000;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // COLOR_FormatSurface means input arrives through the input surface and not through
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame about every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before start.
        surface = codec.createInputSurface();
        codec.start();
        // Android 14 refuses a virtual display of a projection that has no callback registered.
        projection.registerCallback(new MediaProjection.Callback() {
        }, new Handler(Looper.getMainLooper()));
        // AUTO_MIRROR makes the display show the default screen, drawn into the encoder surface at
        // this size and density.
        display = projection.createVirtualDisplay("Capturing Display", width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    @Override
    protected boolean pollsOutput() {
        return true;
    }

    @Override
    protected void signalEndOfInputStream() {
        // With surface input, the end of stream is signalled on the codec, not by queuing an empty
        // buffer.
        codec.signalEndOfInputStream();
    }

    @Override
    protected void release() {
        // The display stops drawing into the surface before the surface is released.
        if (display != null) {
            display.release();
            display = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        super.release();
    }
}
