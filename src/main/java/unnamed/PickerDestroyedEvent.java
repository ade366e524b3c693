package unnamed;

/**
 * Posted on the event bus when the picker goes away.
 */
public class PickerDestroyedEvent {
}
