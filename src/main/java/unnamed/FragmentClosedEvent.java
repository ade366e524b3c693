package unnamed;

/**
 * Posted when a panel of the video editor closes.
 */
public class FragmentClosedEvent {
}
