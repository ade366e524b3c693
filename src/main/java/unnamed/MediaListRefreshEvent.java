package unnamed;

/** The video list is to be read again. */
public class MediaListRefreshEvent {
}
