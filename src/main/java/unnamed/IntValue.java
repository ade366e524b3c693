package unnamed;

/**
 * Mutable int box, e.g. for updating from inside a lambda.
 * Shared holders see each other's changes.
 */
public class IntValue {
    public int value;
    public IntValue(int value) {
        this.value = value;
    }
}
