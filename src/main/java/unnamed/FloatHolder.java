/*
 * Wraps one mutable public float that code sharing the instance can update.
 */
package unnamed;

public class FloatHolder {
    public float value;
    public FloatHolder(float value) {
        this.value = value;
    }
}
