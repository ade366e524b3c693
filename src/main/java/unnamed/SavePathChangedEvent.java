package unnamed;

/** The save folder was switched. */
public class SavePathChangedEvent {
}
