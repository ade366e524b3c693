package unnamed;

/**
 * What the video selection hands its import delegate; the presenter itself is passed.
 */
public interface VideoImportArgs {
}
