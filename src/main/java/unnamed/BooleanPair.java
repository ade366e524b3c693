/*
 * Two mutable public booleans, set together by the constructor and changeable afterward.
 */
package unnamed;

public class BooleanPair {
    public BooleanPair(boolean a, boolean b) {
        first=a;
        second=b;
    }
    public boolean first, second;
}
