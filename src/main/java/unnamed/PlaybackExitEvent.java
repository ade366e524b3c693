package unnamed;

/**
 * Posted when the track panel closes and playback leaves its edit.
 */
public class PlaybackExitEvent {
}
