/*
 * One public int, starting at 0, that code sharing the instance can update.
 */
package unnamed;

public class IntBox {
    public int value = 0;
}
