package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.view.SoundEffectView;

/**
 * Base of the background screen's helpers: the clip being edited when the screen opened, and
 * giving its background to every clip.
 */
public abstract class BaseVideoPresenter extends BaseDelegate<SoundEffectView, PatternPresenter> {
    protected final MediaClip currentClip;
    protected final MediaClipManager clipManager;

    public BaseVideoPresenter(@NonNull Context context, @NonNull SoundEffectView view, @NonNull PatternPresenter presenter) {
        super(context, view, presenter);
        // Read once here: a clip chosen later is not seen. It may be null, which subclasses check
        // before use.
        currentClip = presenter.getEditingClip();
        clipManager = MediaClipManager.getInstance(context);
    }

    /** Every clip takes the edited clip's background colour, mode and picture. */
    protected void copyBackgroundToAll() {
        // Precondition: currentClip is not null.
        for (MediaClip clip : clipManager.getMediaClips()) {
            // An identity check, so only the edited clip itself is skipped; the others get the
            // same picture path string.
            if (clip != currentClip) {
                clip.setBackgroundMode(currentClip.getBackgroundMode());
                clip.setBackgroundColor(currentClip.getBackgroundColor());
                clip.setBackground(currentClip.getBackgroundPath());
            }
        }
    }
}
