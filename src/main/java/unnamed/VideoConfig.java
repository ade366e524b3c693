package unnamed;

/**
 * Encoder settings of a live stream. Bitrates are in kbps: the live service steps the bitrate
 * between minBitrate and maxBitrate as the network allows.
 */
public class VideoConfig {

    public int width;
    public int height;
    public int fps = 30;
    public int iFrameInterval = 2;
    public int maxBitrate = 2048;
    public int minBitrate = 400;

    public static class Builder {
        private final VideoConfig config = new VideoConfig();

        /**
         * width and height stay 0 unless setSize is called.
         */
        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        /**
         * Returns the same instance every time, so later Builder calls also change configs already
         * built.
         */
        public VideoConfig build() {
            return config;
        }
    }
}
