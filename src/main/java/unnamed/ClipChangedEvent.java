package unnamed;

/**
 * Posted when the video track's clips changed.
 */
public class ClipChangedEvent {
}
