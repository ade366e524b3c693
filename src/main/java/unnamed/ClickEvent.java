package unnamed;

/**
 * Posted when the video preview is tapped.
 */
public class ClickEvent {
}
