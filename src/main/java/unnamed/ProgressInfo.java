/*
 * A count and a flag, both fixed at construction; only the count can be read.
 */
package unnamed;

public class ProgressInfo {
    private int count = 0;
    private boolean enabled;

    public ProgressInfo(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }
}
