/*
 * Wraps one mutable public boolean, so every holder of this instance sees changes.
 */
package unnamed;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
