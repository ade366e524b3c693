/*
 * Wraps one mutable public boolean, so every holder of this instance sees changes.
 */
package unnamed;

public class BoolHolder {
    public boolean flag;

    public BoolHolder(boolean flag) {
        this.flag = flag;
    }
}
