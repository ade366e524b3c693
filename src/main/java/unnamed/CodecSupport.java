package unnamed;

/**
 * Reads the result code of the encoder test (CodecTester): its state (bits 10-12: 1 passed,
 * 2 failed, 4 timed out), whether 1080p is encoded (bit 8), and which H.264 profile the encoder
 * takes (bit 0 baseline, bit 1 high).
 */
public class CodecSupport {
    public static final int SUCCESS = 1 << 10;
    public static final int FAILED = 2 << 10;
    public static final int TIMEOUT = 4 << 10;
    public static final int HIGH_RESOLUTION = 1 << 8;
    public static final int PROFILE_BASELINE = 1;
    public static final int PROFILE_HIGH = 2;

    public static boolean isSuccess(int code) {
        // Only the three state bits count, so SUCCESS|HIGH_RESOLUTION|PROFILE_BASELINE = 1281
        // still passes, and a code with two state bits neither passes nor times out.
        return (code & (7 << 10)) == SUCCESS;
    }

    public static boolean isTimeout(int code) {
        return (code & (7 << 10)) == TIMEOUT;
    }

    public static boolean supportsHighResolution(int code) {
        return (code & HIGH_RESOLUTION) != 0;
    }

    /**
     * Both profile bits are tested apart; a code may carry either.
     */
    public static boolean isDefaultProfile(int code) {
        return (code & PROFILE_BASELINE) != 0;
    }

    public static boolean isAlternateProfile(int code) {
        return (code & PROFILE_HIGH) != 0;
    }

    /** The largest size the encoder was found to take: {width, height}. */
    public static int[] getSize(int code) {
        // Without bit 8 the size is 1280x720, also for a failed code.
        return supportsHighResolution(code) ? new int[]{1920, 1080} : new int[]{1280, 720};
    }
}
