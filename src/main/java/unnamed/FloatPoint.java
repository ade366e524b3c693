/*
 * Float x and y plus a flag; the flag-only constructor leaves x and y at 0.
 */
package unnamed;

public class FloatPoint {
    public boolean flag=false;
    public float x, y;

    public FloatPoint(boolean a) {
        flag=a;
    }
    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }


}
