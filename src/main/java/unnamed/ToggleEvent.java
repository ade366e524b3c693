/*
 * Immutable event carrying one enabled flag, fixed at construction.
 */
package unnamed;

public class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
