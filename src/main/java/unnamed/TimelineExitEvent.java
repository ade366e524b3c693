package unnamed;

/**
 * Posted when the item timeline panel closes.
 */
public class TimelineExitEvent {
}
