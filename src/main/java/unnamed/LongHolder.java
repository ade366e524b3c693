/*
 * Wraps one mutable public long, so every holder of this instance sees changes.
 */
package unnamed;

public class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
