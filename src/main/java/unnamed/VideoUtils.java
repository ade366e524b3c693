package unnamed;

/**
 * Video size helpers for the live encoder.
 */
public class VideoUtils {

    /**
     * Rounds a frame edge down to a multiple of 16, the block size H.264 encoders work in; an edge
     * under 16 is kept at 16.
     */
    public static int alignSize(int size) {
        // For example, 1080 gives 1072 (67 blocks of 16), and 10 gives 16.
        return Math.max(16, size / 16 * 16);
    }
}
