/*
 * Immutable event carrying one checked flag, fixed at construction.
 */
package unnamed;

public class CheckEvent {
    private boolean checked;

    public CheckEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}
