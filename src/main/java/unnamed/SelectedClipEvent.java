package unnamed;

import android.net.Uri;

/**
 * Posted on the event bus when the picker closes with a clip chosen.
 */
public class SelectedClipEvent {
    public final Uri uri;
    /**
     * type is passed through as given; this class gives it no meaning.
     */
    public final int type;

    public SelectedClipEvent(Uri uri, int type) {
        this.uri = uri;
        this.type = type;
    }
}
