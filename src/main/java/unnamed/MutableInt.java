/*
 * Mutable public int; the no-argument constructor leaves it at 0.
 */
package unnamed;

public class MutableInt {
    public int value;

    public MutableInt(int defaultValue) {
        this.value = defaultValue;
    }

    public MutableInt() {
    }
}
