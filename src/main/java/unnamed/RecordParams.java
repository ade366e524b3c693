/*
 * Immutable capture inputs for one live session; Recorder reads the projection and density from
 * here and takes the encoded size from its VideoConfig instead.
 */
package unnamed;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * What the live recorder captures: the projection of the screen, its size and density.
 */
public class RecordParams {

    private final String outputPath;
    private final Intent resultData;
    private final MediaProjection mediaProjection;
    private final int width;
    private final int height;
    private final int density;

    public RecordParams(String outputPath, Intent resultData, MediaProjection mediaProjection, int width, int height, int density) {
        this.outputPath = outputPath;
        this.resultData = resultData;
        this.mediaProjection = mediaProjection;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * Screen density in dpi; Recorder raises values below 1 to 1 before creating the virtual
     * display.
     */
    public int getDensity() {
        return density;
    }
}
