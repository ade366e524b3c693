package unnamed;

/**
 * A new screenshot (name without extension, creation time in ms as text, 1 once watched); stored in db_new_img.
 * It holds what a new recording holds (RecordCreatedEvent); the type tells the two tables apart.
 */
public class ImageRecord extends RecordCreatedEvent {

    public ImageRecord(String name, String reserveTime, int haveWatched) {
        // All three go unchanged to RecordCreatedEvent.
        super(name, reserveTime, haveWatched);
    }
}
