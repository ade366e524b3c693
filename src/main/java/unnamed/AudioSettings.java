package unnamed;

/**
 * Audio choices of one live session: muted sessions stream video only.
 */
public class AudioSettings {

    /**
     * False by default, so a new session streams audio.
     */
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
