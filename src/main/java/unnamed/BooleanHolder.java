/*
 * Wraps one mutable public boolean that code sharing the instance can update.
 */
package unnamed;

public class BooleanHolder {
    public boolean flag;
    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }
}
