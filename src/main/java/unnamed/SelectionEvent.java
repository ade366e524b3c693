/*
 * Immutable event carrying one selected flag, set once at construction.
 */
package unnamed;

public class SelectionEvent {
    private boolean selected;

    public SelectionEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
