package unnamed;

/** The notification's home action, handled by the main screen in landscape. */
public class GoHomeEvent {
}
