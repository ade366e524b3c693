package unnamed;

/**
 * The flag starts true, both from its initializer and from the constructor.
 */
public class EnabledFlag {
    boolean enabled = true;

    public EnabledFlag() {
        this.enabled = true;
    }
}
