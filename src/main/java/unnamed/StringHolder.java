/*
 * Wraps one mutable public String that code sharing the instance can update.
 */
package unnamed;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
