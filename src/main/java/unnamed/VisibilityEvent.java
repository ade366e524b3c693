/*
 * Immutable event carrying one visible flag, fixed at construction.
 */
package unnamed;

public class VisibilityEvent {
    private boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
