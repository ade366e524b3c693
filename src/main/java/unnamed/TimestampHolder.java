/*
 * Mutable holder of one long timestamp, set in the constructor and replaceable through
 * setTimestamp.
 */
package unnamed;

public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
