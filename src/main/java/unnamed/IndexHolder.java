/*
 * Holds one int, fixed at construction; there is no setter.
 */
package unnamed;

public class IndexHolder {
    private int value;

    public IndexHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
