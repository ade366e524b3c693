package unnamed;

/**
 * Posted on the event bus when the picker is left without a pick; restore tells whether the
 * editor's player is to be restored.
 */
public class CancelSelectionEvent {
    /**
     * Set once when posted; subscribers only read it.
     */
    public final boolean restore;

    public CancelSelectionEvent(boolean restore) {
        this.restore = restore;
    }
}
