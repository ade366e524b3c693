/*
 * Immutable int event; EditFragment opens the picker when the value is 2.
 */
package unnamed;

public class ValueEvent {
    private int value;

    public ValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
