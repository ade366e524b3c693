package unnamed;

/**
 * Posted when the video crop screen closes.
 */
public class VideoCropFinishedEvent {
}
