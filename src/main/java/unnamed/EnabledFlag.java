package unnamed;

/**
 * The flag starts true, both from its initializer and from the constructor. Posted when a
 * recording is saved, repaired or deleted: the video list reads its files again.
 */
public class EnabledFlag extends MediaListRefreshEvent {
    boolean enabled = true;

    public EnabledFlag() {
        this.enabled = true;
    }
}
