package unnamed;

/**
 * Posted when the text screen closes (VideoTextPresenter), after its items were kept or dropped.
 */
public class TextEditFinishedEvent {
}
