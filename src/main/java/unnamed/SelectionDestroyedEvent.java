package unnamed;

/**
 * Posted on the event bus when the video selection screen goes away.
 */
public class SelectionDestroyedEvent {
}
