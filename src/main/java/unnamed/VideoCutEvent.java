package unnamed;

/**
 * Posted when the panel that takes audio from a video closes (VideoAudioCutPresenter).
 */
public class VideoCutEvent {
}
