package unnamed;

/** Asks the floating views to show (true) or to step aside (false). */
public class FloatViewDisplayEvent {
    private final boolean show;

    public FloatViewDisplayEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Always the opposite of isShow; there is no third state.
     */
    public boolean isHidden() {
        return !show;
    }
}
