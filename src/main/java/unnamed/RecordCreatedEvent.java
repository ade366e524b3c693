package unnamed;

/**
 * A new recording (name without extension, creation time in ms as text, 1 once watched); posted and stored in db_new_video.
 */
public class RecordCreatedEvent implements NamedItem {
    private final String name;
    /**
     * Creation time in ms, kept as text.
     */
    private final String reserveTime;
    /**
     * 1 marks a recording that has been watched.
     */
    private final int haveWatched;

    public RecordCreatedEvent(String name, String reserveTime, int haveWatched) {
        this.name = name;
        this.reserveTime = reserveTime;
        this.haveWatched = haveWatched;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public int getHaveWatched() {
        return haveWatched;
    }
}
