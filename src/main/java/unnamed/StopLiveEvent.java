package unnamed;

/**
 * Posted on the event bus when a YouTube live session is to be ended.
 */
public class StopLiveEvent {
}
