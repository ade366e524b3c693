package unnamed;

/**
 * Writing an mp4 back from a recovered TrackIndex: its progress is reported to a listener.
 */
public final class Mp4Writer {

    /**
     * Holds only the listener type; never instantiated.
     */
    private Mp4Writer() {
    }

    /** Told of the progress of a rebuild, in percent. */
    public interface ProgressListener {
        void onProgress(int percent);
    }
}
