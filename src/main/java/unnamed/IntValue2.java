package unnamed;

/**
 * Mutable int holder, so shared holders see each other's changes.
 */
public class IntValue2 {
    public int value;

    public IntValue2(int v){
        this.value = v;
    }
}
