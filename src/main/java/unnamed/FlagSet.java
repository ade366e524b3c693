/*
 * Mutable holder of three booleans with getters and setters; the constructor sets the first two,
 * and the third stays false until setThird.
 */
package unnamed;

public class FlagSet {
    private boolean first;
    private boolean second;
    private boolean third;

    public FlagSet(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean getSecond() {
        return second;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }

    public boolean getThird() {
        return third;
    }

    public void setThird(boolean third) {
        this.third = third;
    }
}
